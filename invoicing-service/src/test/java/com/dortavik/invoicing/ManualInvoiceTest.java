/*
 * Manual invoices are created from line items, and then both the database rows and the stored
 * files are checked. The invoice row's url and each line item's attachments column hold file URIs,
 * which are opened directly. An empty line-item list must be rejected without inserting any
 * invoice. The regeneration test deletes a PDF and resets internal_status so that the support
 * endpoint and the PDF scheduler each have something to rebuild.
 */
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
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/** Manual line-item invoices and regenerating an invoice PDF. */
class ManualInvoiceTest extends ServiceTest {

  @Autowired
  private JdbcTemplate jdbc;

  @Autowired
  private GenerateInvoicePdfScheduler pdfScheduler;

  @Test
  void manualInvoiceWithLineItemsAndAttachment() {
    Fixtures.settings(this, "ACME01", "PRIME");
    ResponseEntity<JsonNode> answer = Fixtures.manualInvoice(this,
        "[{\"description\":\"Loading & handling\",\"amount\":600},{\"description\":\"Detention\",\"amount\":400}]");
    assertEquals(200, answer.getStatusCodeValue());
    String number = answer.getBody().get("response").asText();
    // The invoice row is read straight from the table. Its internal_status shows the PDF was
    // stored, and its url is a file URI whose file must be non-empty.
    Map<String, Object> invoice = invoice(number);
    assertEquals("PDF_UPLOADED", invoice.get("internal_status"));
    assertTrue(new File(URI.create((String) invoice.get("url"))).length() > 0);
    // Line item details share their id with the invoice component row, so the join on that id
    // finds the details of this invoice only.
    List<Map<String, Object>> items = jdbc.queryForList(
        "SELECT d.description, d.attachments FROM invoice_line_item_details d JOIN invoice_component c ON c.id = d.id"
            + " WHERE c.invoice_id = ?", invoice.get("id"));
    assertEquals(2, items.size());
    assertTrue(new File(URI.create((String) items.get(0).get("attachments"))).exists());
  }

  @Test
  void emptyLineItemListIsRefusedWithoutAnInvoice() {
    Fixtures.settings(this, "ACME01", "PRIME");
    // The invoice count is taken before and after the call, so a rejected request that still
    // inserted a row would make the counts differ.
    Long before = jdbc.queryForObject("SELECT COUNT(*) FROM invoice", Long.class);
    assertEquals(400, Fixtures.manualInvoice(this, "[]").getStatusCodeValue());
    assertEquals(before, jdbc.queryForObject("SELECT COUNT(*) FROM invoice", Long.class));
  }

  @Test
  void supportCallAndSchedulerRegenerateAPdfNotYetUploaded() {
    Fixtures.settings(this, "ACME01", "PRIME");
    String first = Fixtures.manualInvoice(this, "[{\"description\":\"Handling\",\"amount\":1000}]").getBody().get("response").asText();
    String second = Fixtures.manualInvoice(this, "[{\"description\":\"Handling\",\"amount\":1000}]").getBody().get("response").asText();
    // An invoice already uploaded is left as it is.
    assertEquals(false, call(HttpMethod.POST, "/support/invoice/" + first + "/pdf", null, "PRIME").getBody().get("response").asBoolean());

    // The PDF path is kept before deletion. Regeneration is expected to write to the same URI,
    // which the length check relies on.
    File pdf = new File(URI.create((String) invoice(first).get("url")));
    assertTrue(pdf.delete());
    // Both invoices are reset to CREATED so they look like failed uploads. The first is rebuilt by
    // the support call, the second by the scheduler run.
    jdbc.update("UPDATE invoice SET internal_status = 'CREATED' WHERE invoice_number IN (?, ?)", first, second);
    assertTrue(call(HttpMethod.POST, "/support/invoice/" + first + "/pdf", null, "PRIME").getBody().get("response").asBoolean());
    assertEquals("PDF_UPLOADED", invoice(first).get("internal_status"));
    assertTrue(pdf.length() > 0);

    // The scheduler is invoked directly rather than waited for, so the second invoice must be
    // uploaded by the time the call returns.
    pdfScheduler.generateInvoicePdf();
    assertEquals("PDF_UPLOADED", invoice(second).get("internal_status"));
  }

  /**
   * Looks up an invoice row by its number; queryForMap throws if no row, or more than one row,
   * matches.
   */
  private Map<String, Object> invoice(String number) {
    return jdbc.queryForMap("SELECT id, internal_status, url FROM invoice WHERE invoice_number = ?", number);
  }
}
