package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.springframework.http.HttpMethod;

/** Shared set-up steps, each done through the service's own endpoints. */
final class Fixtures {

  private Fixtures() {
  }

  /** A MANUAL invoice setting for a stand-in client, with the standard template seeded for it. */
  static void settings(ServiceTest test, String clientCode, String business) {
    long templateId = test.call(HttpMethod.GET, "/invoice/setting/template?clientCode=" + clientCode + "&serviceType=" + business, null, business)
        .getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    String body = "{\"clientCode\":\"" + clientCode + "\",\"serviceType\":\"" + business
        + "\",\"gstApplicability\":\"ORIGIN\",\"invoiceGeneration\":\"MANUAL\",\"podRequired\":false,"
        + "\"invoiceTemplateId\":" + templateId + "}";
    assertEquals(200, test.call(HttpMethod.POST, "/invoice/setting", body, business).getStatusCodeValue());
  }
}
