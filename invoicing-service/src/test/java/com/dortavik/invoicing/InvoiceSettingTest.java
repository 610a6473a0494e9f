/*
 * Two tests write invoice settings through the service and read them back. Each restores the
 * client's setting with Fixtures.settings in a finally block, so later tests see the original
 * state even when an assertion fails. The first test checks that a monthly AUTOMATIC schedule is
 * stored and turned into a cron expression. The second test checks that a freshly created MANUAL
 * setting keeps podRequired and ends as PROCESSED.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.invoicing.service.InvoiceSettingService;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** A client's invoice setting moved to AUTOMATIC generation, with its cron, and read back; a new setting as asked. */
class InvoiceSettingTest extends ServiceTest {

  @Autowired
  private InvoiceSettingService invoiceSettingService;
  @Autowired
  private JdbcTemplate jdbc;

  @Test
  void automaticSettingStoresTheCronOfItsSchedule() {
    Fixtures.settings(this, "ACME01", "PRIME");
    // The template id is read from the first template offered for the client and service type,
    // because the setting must reference an existing template.
    long templateId = call(HttpMethod.GET, "/invoice/setting/template?clientCode=ACME01&serviceType=PRIME", null, "PRIME")
        .getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    try {
      assertEquals(200, call(HttpMethod.POST, "/invoice/setting", "{\"clientCode\":\"ACME01\",\"gstApplicability\":\"ORIGIN\","
          + "\"invoiceGeneration\":\"AUTOMATIC\",\"repeatsType\":\"MONTHLY\",\"dom\":\"15,L\",\"minUnitsToBill\":1,"
          + "\"maxUnitsToBill\":10,\"podRequired\":false,\"invoiceTemplateId\":" + templateId + "}", "PRIME")
          .getStatusCodeValue());
      JsonNode setting = call(HttpMethod.GET, "/invoice/setting?clientCode=ACME01&page=1&size=10", null, "PRIME")
          .getBody().get("content").get(0);
      assertEquals("AUTOMATIC", setting.get("invoiceGeneration").asText());
      assertEquals("15,L", setting.get("dom").asText());
      // The day-of-month list "15,L" is expected to expand to 15 plus 28, 29, 30 and 31: L becomes
      // every day that can be the last day of a month.
      assertEquals("0 0 0 15,28,29,30,31 * *", invoiceSettingService.getSettings("ACME01").getCronExpression());
    } finally {
      Fixtures.settings(this, "ACME01", "PRIME");
    }
  }

  @Test
  void newSettingKeepsPodRequired() {
    // ZEN01 as a client with no setting yet
    jdbc.update("DELETE FROM invoice_setting WHERE client_code = 'ZEN01'");
    long templateId = call(HttpMethod.GET, "/invoice/setting/template?clientCode=ZEN01&serviceType=ZOOM_CORPORATE", null,
        "ZOOM_CORPORATE").getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    try {
      call(HttpMethod.POST, "/invoice/setting", "{\"clientCode\":\"ZEN01\",\"gstApplicability\":\"ORIGIN\","
          + "\"invoiceGeneration\":\"MANUAL\",\"podRequired\":true,\"invoiceTemplateId\":" + templateId + "}", "ZOOM_CORPORATE");
      assertTrue(call(HttpMethod.GET, "/invoice/setting?clientCode=ZEN01&page=1&size=10", null, "ZOOM_CORPORATE")
          .getBody().get("content").get(0).get("podRequired").asBoolean());
      // The raw column is read because the API response is not used to expose this status.
      assertEquals("PROCESSED", jdbc.queryForObject("SELECT status FROM invoice_setting WHERE client_code = 'ZEN01'",
          String.class));
    } finally {
      Fixtures.settings(this, "ZEN01", "ZOOM_CORPORATE");
    }
  }
}
