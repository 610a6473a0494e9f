package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.invoicing.scheduler.GenerateInvoicePdfScheduler;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** J8 manual line-item invoices and J18 regenerating an invoice PDF. */
class ManualInvoiceTest extends ServiceTest {

  @Autowired
  private JdbcTemplate jdbc;

  @Autowired
  private GenerateInvoicePdfScheduler pdfScheduler;

  @Test
  void manualInvoiceWithLineItemsAndAttachment() {
    Fixtures.settings(this, "ACME01", "PRIME");
    ResponseEntity<JsonNode> answer = createManual(
        "[{\"description\":\"Loading & handling\",\"amount\":600},{\"description\":\"Detention\",\"amount\":400}]");
    assertEquals(200, answer.getStatusCodeValue());
    String number = answer.getBody().get("response").asText();
    Map<String, Object> invoice = invoice(number);
    assertEquals("PDF_UPLOADED", invoice.get("internal_status"));
    assertTrue(new File(URI.create((String) invoice.get("url"))).length() > 0);
    List<Map<String, Object>> items = jdbc.queryForList(
        "SELECT d.description, d.attachments FROM invoice_line_item_details d JOIN invoice_component c ON c.id = d.id"
            + " WHERE c.invoice_id = ?", invoice.get("id"));
    assertEquals(2, items.size());
    assertTrue(new File(URI.create((String) items.get(0).get("attachments"))).exists());
  }

  @Test
  void emptyLineItemListIsRefusedWithoutAnInvoice() {
    Fixtures.settings(this, "ACME01", "PRIME");
    Long before = jdbc.queryForObject("SELECT COUNT(*) FROM invoice", Long.class);
    assertEquals(400, createManual("[]").getStatusCodeValue());
    assertEquals(before, jdbc.queryForObject("SELECT COUNT(*) FROM invoice", Long.class));
  }

  @Test
  void supportCallAndSchedulerRegenerateAPdfNotYetUploaded() {
    Fixtures.settings(this, "ACME01", "PRIME");
    String first = createManual("[{\"description\":\"Handling\",\"amount\":1000}]").getBody().get("response").asText();
    String second = createManual("[{\"description\":\"Handling\",\"amount\":1000}]").getBody().get("response").asText();
    // An invoice already uploaded is left as it is.
    assertEquals(false, call(HttpMethod.POST, "/support/invoice/" + first + "/pdf", null, "PRIME").getBody().get("response").asBoolean());

    File pdf = new File(URI.create((String) invoice(first).get("url")));
    assertTrue(pdf.delete());
    jdbc.update("UPDATE invoice SET internal_status = 'CREATED' WHERE invoice_number IN (?, ?)", first, second);
    assertTrue(call(HttpMethod.POST, "/support/invoice/" + first + "/pdf", null, "PRIME").getBody().get("response").asBoolean());
    assertEquals("PDF_UPLOADED", invoice(first).get("internal_status"));
    assertTrue(pdf.length() > 0);

    pdfScheduler.generateInvoicePdf();
    assertEquals("PDF_UPLOADED", invoice(second).get("internal_status"));
  }

  private Map<String, Object> invoice(String number) {
    return jdbc.queryForMap("SELECT id, internal_status, url FROM invoice WHERE invoice_number = ?", number);
  }

  /** 1000 before tax within Karnataka: CGST and SGST of 90 each. */
  private ResponseEntity<JsonNode> createManual(String descriptions) {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    String[][] fields = {{"clientCode", "ACME01"}, {"clientAddressHash", "acme-ka-1"}, {"dortavikState", "IN-KA"},
        {"placeOfSupply", "IN-KA"}, {"baseAmount", "1000"}, {"igst", "0"}, {"cgst", "90"}, {"sgst", "90"}, {"ugst", "0"},
        {"totalAmount", "1180"}, {"dortavikGst", "29AAFCT0838F1Z5"}, {"clientGst", "29AABCA1234A1Z5"},
        {"clientPan", "AABCA1234A"}, {"dortavikHsc", "9965"}, {"descriptionList", descriptions}};
    for (String[] field : fields) {
      form.add(field[0], field[1]);
    }
    form.add("attachments", new ByteArrayResource("signed work order".getBytes()) {
      @Override
      public String getFilename() {
        return "order.txt";
      }
    });
    HttpHeaders headers = headers("admin-token", "PRIME");
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    return rest.exchange("/invoice/manual", HttpMethod.POST, new HttpEntity<>(form, headers), JsonNode.class);
  }
}
