package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Shared set-up steps, each done through the service's own endpoints. */
final class Fixtures {

  /** The steps PUT /invoice/status takes an uploaded invoice through to APPROVED, one at a time. */
  static final String[] INVOICE_STEPS_TO_APPROVAL =
      {"ANNEXURE_PENDING", "ANNEXURE_UPLOADED", "READY_FOR_APPROVAL", "PENDING_IRN", "PENDING_IRN_PDF", "APPROVED"};

  private Fixtures() {
  }

  /** A MANUAL invoice setting for a stand-in client, with the standard template seeded for it. */
  static void settings(ServiceTest test, String clientCode, String business) {
    // The template id is looked up per client and service type, because the setting is refused
    // without a seeded one.
    long templateId = test.call(HttpMethod.GET, "/invoice/setting/template?clientCode=" + clientCode + "&serviceType=" + business, null, business)
        .getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    String body = "{\"clientCode\":\"" + clientCode + "\",\"serviceType\":\"" + business
        + "\",\"gstApplicability\":\"ORIGIN\",\"invoiceGeneration\":\"MANUAL\",\"podRequired\":false,"
        + "\"invoiceTemplateId\":" + templateId + "}";
    assertEquals(200, test.call(HttpMethod.POST, "/invoice/setting", body, business).getStatusCodeValue());
  }

  /** Bills trips or consignments through POST /invoice and waits for the engine to upload the PDF; the lookup finds it. */
  static String invoiceFor(ServiceTest test, String lookup, String business, String... componentIds) throws Exception {
    // The client follows the business: PRIME bills ACME01 and anything else bills ZEN01. The
    // lookup path must name a component of that client.
    settings(test, "PRIME".equals(business) ? "ACME01" : "ZEN01", business);
    long now = System.currentTimeMillis();
    // The range starts 40 days back: 40 * 86_400_000 = 3_456_000_000 ms. That exceeds int, which
    // is why the literal is long.
    assertEquals(200, test.call(HttpMethod.POST, "/invoice", "{\"componentIds\":[\"" + String.join("\",\"", componentIds)
        + "\"],\"from\":" + (now - 40 * 86_400_000L) + ",\"to\":" + now + "}", business).getStatusCodeValue());
    AtomicReference<String> number = new AtomicReference<>();
    // The wait ends only when the invoice exists and its url is set. The number goes in an
    // AtomicReference because the lambda cannot assign a local.
    assertTrue(ServiceTest.await(120, () -> {
      JsonNode found = test.call(HttpMethod.GET, lookup, null, business).getBody().get("response");
      if (found.size() == 0) {
        return false;
      }
      number.set(found.get(0).get("invoiceNumber").asText());
      // Concatenating the AtomicReference prints the number it holds.
      return !test.call(HttpMethod.POST, "/invoice/filter", "{\"invoiceNumbers\":[\"" + number + "\"]}", business)
          .getBody().get("content").get(0).get("url").isNull();
    }));
    return number.get();
  }

  /** A PRIME line-item invoice for ACME01 with one attachment, its PDF uploaded. */
  static String manualInvoice(ServiceTest test) {
    settings(test, "ACME01", "PRIME");
    JsonNode answer = manualInvoice(test, "[{\"description\":\"Warehouse handling\",\"amount\":1000}]").getBody();
    // A null errorMessage means the invoice was made, and the response then holds its number. The
    // whole answer is the failure message.
    assertTrue(answer.get("errorMessage").isNull(), answer.toString());
    return answer.get("response").asText();
  }

  /** POST /invoice/manual for ACME01 within Karnataka: 1000 before tax, CGST and SGST of 60 each. */
  static ResponseEntity<JsonNode> manualInvoice(ServiceTest test, String descriptions) {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    // The amounts agree: 1000 + 60 + 60 = 1120. With every state IN-KA, only CGST and SGST apply.
    String[][] fields = {{"clientCode", "ACME01"}, {"clientAddressHash", "acme-ka-1"}, {"dortavikState", "IN-KA"},
        {"clientState", "IN-KA"}, {"placeOfSupply", "IN-KA"}, {"clientGst", "29AABCA1234A1Z5"}, {"clientPan", "AABCA1234A"},
        {"dortavikGst", "29AAFCT0838F1Z5"}, {"dortavikPan", "AAFCT0838F"}, {"dortavikHsc", "9965"},
        {"invoiceDate", String.valueOf(System.currentTimeMillis())}, {"baseAmount", "1000"}, {"cgst", "60"},
        {"sgst", "60"}, {"igst", "0"}, {"ugst", "0"}, {"totalAmount", "1120"}, {"descriptionList", descriptions}};
    for (String[] field : fields) {
      form.add(field[0], field[1]);
    }
    // ByteArrayResource has no filename of its own. Without the override the part would not be
    // sent as a file.
    form.add("attachments", new ByteArrayResource("signed delivery sheet".getBytes(StandardCharsets.UTF_8)) {
      @Override
      public String getFilename() {
        return "delivery-sheet.txt";
      }
    });
    HttpHeaders headers = ServiceTest.headers("admin-token", "PRIME");
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    return test.rest.exchange("/invoice/manual", HttpMethod.POST, new HttpEntity<>(form, headers), JsonNode.class);
  }

  /** Moves the invoices from PDF_UPLOADED to APPROVED, one step per PUT /invoice/status as the code requires. */
  static void approveInvoices(ServiceTest test, String business, String... numbers) throws Exception {
    moveThrough(test, "/invoice/status", business, Arrays.asList(numbers), INVOICE_STEPS_TO_APPROVAL);
  }

  /** Moves the invoices or notes through the statuses, waiting (e.g. for a PDF) until each step is allowed. */
  static void moveThrough(ServiceTest test, String path, String business, List<String> numbers, String... statuses)
      throws Exception {
    String list = "[\"" + String.join("\",\"", numbers) + "\"]";
    for (String status : statuses) {
      String body = "{\"invoiceNumbers\":" + list + ",\"toStatus\":\"" + status + "\"}";
      // Each step is retried for up to 60 seconds. An empty response list means no number was
      // refused, and the next status is tried only after that.
      assertTrue(ServiceTest.await(60, () -> test.call(HttpMethod.PUT, path, body, business).getBody().get("response")
          .size() == 0), numbers + " -> " + status);
    }
  }
}
