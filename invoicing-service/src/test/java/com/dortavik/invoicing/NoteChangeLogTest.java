/*
 * Two approved ZOOM_CORPORATE invoices are built, and the tests wait until the incoming change
 * logs are stored in invoice_change_log_details. The logs are then turned into an automated note
 * through /note/changelogs. That note is found by its remark and its url. The second test uses
 * such a note to publish a public copy of the invoice, then appends the note to the copy and
 * checks that the file grows.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.URI;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Notes made from the Zoom change logs of approved ZOOM_CORPORATE invoices (consignments 60001-60003),
 * and the public copy of an invoice with its notes. ZoomBilling sends the change logs of its data once the consignments
 * are billed (8001 +150 for 60001, 8002 -60 for 60002, 8003 -50 for 60003).
 */
class NoteChangeLogTest extends ServiceTest {

  private static final String ZOOM = "ZOOM_CORPORATE";

  @Autowired
  private JdbcTemplate jdbc;

  /**
   * The first id doubles as the path of the consignment lookup, while all ids are passed as the
   * consignments to invoice. The resulting invoice is then approved.
   */
  private String approvedInvoice(String... cnBookIds) throws Exception {
    String invoice = Fixtures.invoiceFor(this, "/invoice/cnbook/" + cnBookIds[0], ZOOM, cnBookIds);
    Fixtures.approveInvoices(this, ZOOM, invoice);
    return invoice;
  }

  /** The change logs the service holds for the invoice, once ZoomBilling's have come in. */
  private JsonNode changeLogs(String invoice, int count) throws Exception {
    String filter = "{\"invoiceNumbers\":[\"" + invoice + "\"]}";
    // Waits until exactly count change-log rows exist for the invoice, then returns the first row
    // of the change-log view filtered to it.
    assertTrue(await(30, () -> jdbc.queryForObject("SELECT COUNT(*) FROM invoice_change_log_details WHERE invoice_number = ?",
        Integer.class, invoice) == count));
    return call(HttpMethod.POST, "/note/view/changelogs", filter, ZOOM).getBody().get("content").get(0);
  }

  private JsonNode noteOf(String invoice) {
    // Reads up to 100 notes and keeps the first automated change-log note whose url contains the
    // invoice number as a path segment. It returns null when there is none yet, which the await
    // callers poll on.
    return call(HttpMethod.POST, "/note/filter?size=100", "{}", ZOOM).getBody().get("content")
        .findParents("invoiceNumber").stream().filter(n -> n.get("remarks").asText().equals("Automated Note By Change Logs")
            && n.get("url").asText().contains("/" + invoice + "/")).findFirst().orElse(null);
  }

  @Test
  void changeLogsBecomeAnApprovedNote() throws Exception {
    String invoice = approvedInvoice("60001", "60002");
    String filter = "{\"invoiceNumbers\":[\"" + invoice + "\"]}";
    JsonNode view = changeLogs(invoice, 2);
    assertEquals("DEBIT", view.get("noteType").asText());
    // The +150 of 60001 and the -60 of 60002 net to +90, so the combined change is a DEBIT of 90.
    assertEquals(90, view.get("differenceAmount").asInt());

    // Note creation from change logs answers with a null response, and the note appears later, so
    // the test polls for it.
    assertTrue(call(HttpMethod.POST, "/note/changelogs", filter, ZOOM).getBody().get("response").isNull());
    assertTrue(await(60, () -> noteOf(invoice) != null));
    JsonNode note = noteOf(invoice);
    assertEquals("DEBIT", note.get("type").asText());
    assertEquals("APPROVED", note.get("status").asText());
    assertEquals(90, note.get("baseAmount").asInt());
    // In list rows, invoiceNumber holds the note's own number. The component amounts mapped to
    // that note must add up to the 90 base amount.
    assertEquals(90, (int) jdbc.queryForObject("SELECT SUM(m.amount) FROM note_component_mapping m JOIN note n"
        + " ON n.id = m.note_id WHERE n.note_number = ?", Integer.class, note.get("invoiceNumber").asText()));
    assertTrue(published("zoom-billing-changelog-ack", note.get("invoiceNumber").asText()));
    // Once the note exists, the change-log rows for the invoice are expected to be removed.
    assertEquals(0, (int) jdbc.queryForObject("SELECT COUNT(*) FROM invoice_change_log_details WHERE invoice_number = ?",
        Integer.class, invoice));
  }

  @Test
  void publicCopyOfTheInvoiceWithItsNotes() throws Exception {
    String invoice = approvedInvoice("60003");
    changeLogs(invoice, 1);
    call(HttpMethod.POST, "/note/changelogs", "{\"invoiceNumbers\":[\"" + invoice + "\"]}", ZOOM);
    assertTrue(await(60, () -> noteOf(invoice) != null));
    JsonNode note = noteOf(invoice);
    // The note's file sits three folders below the storage root, and the public invoice copy is
    // looked for under that root.
    File bucket = new File(URI.create(note.get("url").asText())).getParentFile().getParentFile().getParentFile();
    File publicCopy = new File(bucket, "client-documents/invoices/" + invoice + ".pdf");

    call(HttpMethod.GET, "/support/note/publish-retail-invoice-document/" + invoice, null, ZOOM);
    assertTrue(publicCopy.exists());
    assertTrue(published("compass-to-zoom-notification", "ZC60003"));
    // The size before appending is kept, so adding the note's document must make the public copy
    // larger.
    long published = publicCopy.length();
    call(HttpMethod.GET, "/support/note/publish-retail-invoice-document/" + invoice + "/append/"
        + note.get("invoiceNumber").asText(), null, ZOOM);
    assertTrue(publicCopy.length() > published);
  }
}
