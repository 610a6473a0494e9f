/*
 * One trip invoice is created and approved once for the whole class. Every test raises credit
 * notes on it and drives them through statuses, ERP publication, mail, dispatch, export, download
 * and PDF regeneration. creditNoteBody derives consistent GST figures for an amount. creditNote
 * waits for the stored PDF, and approvedCreditNote moves a note through the remaining statuses.
 * noteRow reads a note back from the filter endpoint by its number.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;

/** Credit notes on an approved trip invoice (trip TRP-2001). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NoteTest extends ServiceTest {

  private static final String PRIME = "PRIME";

  @Value("${notification.outbox.dir}")
  private String outbox;

  @Autowired
  private JdbcTemplate jdbc;

  private String invoice;

  @BeforeAll
  void approvedTripInvoice() throws Exception {
    invoice = Fixtures.invoiceFor(this, "/invoice/trip/TRP-2001", PRIME, "TRP-2001");
    Fixtures.approveInvoices(this, PRIME, invoice);
  }

  private String creditNoteBody(int amount) {
    // CGST and SGST are each 6% of the amount. For 100 that gives 6.0 each and a total of 112.0,
    // and the double concatenation writes "112.0", which the mismatch test replaces.
    double tax = amount * 0.06;
    return "{\"noteType\":\"CREDIT\",\"invoiceNumber\":\"" + invoice + "\",\"componentNoteCreationDtos\":[{\"componentId\":"
        + "\"TRP-2001\",\"componentAmount\":" + amount + ",\"reason\":\"Rate difference\",\"remarks\":\"rate\"}],"
        + "\"baseNoteAmount\":" + amount + ",\"igst\":0,\"ugst\":0,\"cgst\":" + tax + ",\"sgst\":" + tax
        + ",\"totalAmount\":" + (amount + 2 * tax) + ",\"remarks\":\"test\"}";
  }

  /** A credit note of 100 on TRP-2001, returned once its PDF is stored (READY_FOR_APPROVAL). */
  private String creditNote() throws Exception {
    // Creation answers with the note number at once. The PDF is made later, so the status is
    // polled until READY_FOR_APPROVAL.
    String note = call(HttpMethod.POST, "/note", creditNoteBody(100), PRIME).getBody().get("response")
        .get("noteNumber").asText();
    assertTrue(await(60, () -> "READY_FOR_APPROVAL".equals(noteRow(note).get("status").asText())));
    return note;
  }

  private String approvedCreditNote() throws Exception {
    String note = creditNote();
    // The statuses are applied in this order, one call per step, as the fixture passes them.
    Fixtures.moveThrough(this, "/note/status", PRIME, Collections.singletonList(note), "PENDING_IRN", "PENDING_IRN_PDF", "APPROVED");
    return note;
  }

  /**
   * The filter's invoiceNumbers field also matches note numbers, and the first row of the result
   * is taken.
   */
  private JsonNode noteRow(String note) {
    return call(HttpMethod.POST, "/note/filter", "{\"invoiceNumbers\":[\"" + note + "\"]}", PRIME).getBody()
        .get("content").get(0);
  }

  @Test
  void creditNoteOnPartOfAnInvoice() throws Exception {
    JsonNode details = call(HttpMethod.GET, "/note/details/invoice/" + invoice, null, PRIME).getBody().get("response");
    assertEquals("TRP-2001", details.get("unbilledTripDTOList").get(0).get("tripId").asText());
    assertTrue(call(HttpMethod.GET, "/note/reasons", null, PRIME).getBody().get("response").size() > 0);
    // 100_000 exceeds what remains outstanding on the trip, so the note is refused with this
    // message.
    assertEquals("Credit Note amount cannot be greater than Trip outstanding amount.",
        call(HttpMethod.POST, "/note", creditNoteBody(100_000), PRIME).getBody().get("errorMessage").asText());
    // Changing the total to 150 breaks 100 + 6.0 + 6.0 = 112.0, so the GST check fails.
    assertEquals("GST Charges/Total charges don't match.", call(HttpMethod.POST, "/note",
        creditNoteBody(100).replace("\"totalAmount\":112.0", "\"totalAmount\":150"), PRIME).getBody().get("errorMessage").asText());

    String note = creditNote();
    assertTrue(note.startsWith("CPCN"));
    JsonNode row = noteRow(note);
    assertTrue(row.get("statusToAction").has("CREATED"));
    // Read as ISO-8859-1 because every byte maps to a character there, so the binary PDF body does
    // not fail decoding. The first line must begin with the PDF signature.
    assertTrue(Files.readAllLines(Paths.get(URI.create(row.get("url").asText())), StandardCharsets.ISO_8859_1).get(0)
        .startsWith("%PDF"));
    JsonNode trip = call(HttpMethod.GET, "/note/" + note + "/components", null, PRIME).getBody().get("response")
        .get("unbilledTripDTOList").get(0);
    assertEquals("Rate difference", trip.get("noteReason").asText());
  }

  @Test
  void approvedNoteGoesToErp() throws Exception {
    String note = approvedCreditNote();
    assertEquals("APPROVED", noteRow(note).get("status").asText());
    assertTrue(published("ERP_INFO_UPDATE", "<noteNumber>" + note + "</noteNumber>"));
    assertEquals(0, call(HttpMethod.POST, "/note/erp", "[\"" + note + "\"]", PRIME).getBody().get("response").size());
  }

  @Test
  void notesListedExportedWithComponents() throws Exception {
    String note = creditNote();
    assertEquals("ACME01", noteRow(note).get("clientCode").asText());
    String csv = new String(Base64.getDecoder().decode(call(HttpMethod.POST, "/note/export",
        "{\"invoiceNumbers\":[\"" + note + "\"]}", PRIME).getBody().get("response").get("content").asText()),
        StandardCharsets.UTF_8);
    String[] lines = csv.split("\n");
    assertTrue(lines[0].startsWith("Invoice Number,Linked Invoice Number,Invoice type,Client Code,"), lines[0]);
    assertTrue(lines[1].startsWith(note + ",-,"), lines[1]);
    assertEquals(lines[0].split(",").length, lines[1].split(",").length);
    assertEquals("TRIP", call(HttpMethod.GET, "/note/" + note + "/components", null, PRIME).getBody()
        .get("response").get("componentType").asText());
  }

  @Test
  void emailCarriesTheNotePdf() throws Exception {
    String note = approvedCreditNote();
    assertEquals("SUCCESS", call(HttpMethod.POST, "/note/email", "{\"invoiceNumbers\":[\"" + note + "\"]}", PRIME)
        .getBody().get("response").get(note).asText());
    // Any outbox folder holding the note's PDF counts, and the stream is closed by
    // try-with-resources.
    try (Stream<java.nio.file.Path> mails = Files.list(Paths.get(outbox))) {
      assertTrue(mails.anyMatch(mail -> new File(mail.toFile(), note + ".pdf").exists()));
    }
    assertEquals("EMAILED", noteRow(note).get("status").asText());
  }

  @Test
  void dispatchOneAndInBulk() throws Exception {
    String note = approvedCreditNote();
    String dispatch = "{\"dispatchDate\":1700000000000,\"courierName\":\"Bluedart\",\"courierAwnNumber\":\"AWN-1\"}";
    // A single dispatch with its date in milliseconds moves the note to DISPATCHED.
    assertTrue(call(HttpMethod.PUT, "/note/" + note + "/dispatch", dispatch, PRIME).getBody().get("response").asBoolean());
    assertEquals("DISPATCHED", noteRow(note).get("status").asText());

    // The sample template is fetched as raw bytes, and its trimmed first line becomes the header
    // of the uploaded CSV.
    String header = new String(rest.exchange("/note/dispatch/sample", HttpMethod.GET,
        new HttpEntity<>(headers("admin-token", PRIME)), byte[].class).getBody(), StandardCharsets.UTF_8).trim();
    assertEquals("note id,courier name,awn number,dispatch date", header);
    String other = approvedCreditNote();
    HttpHeaders multipart = headers("admin-token", PRIME);
    multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
    LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    // the first row gives the date day first, which is no date of the template's month-first form
    form.add("file", new ByteArrayResource((header + "\n" + other + ",DTDC,AWN-2,20/11/2023\n" + other
        + ",DTDC,AWN-2,11/20/2023\n").getBytes()) {
      // A filename is given so the multipart part is sent as a file upload named dispatch.csv.
      @Override
      public String getFilename() {
        return "dispatch.csv";
      }
    });
    JsonNode log = rest.exchange("/note/dispatch/bulk", HttpMethod.POST, new HttpEntity<>(form, multipart),
        JsonNode.class).getBody().get("response");
    // Of the two rows for the same note, only the day-first one fails, and its reason is stored in
    // an import log read back by errorLogKey.
    assertEquals(1, log.get("failedRows").asInt());
    assertTrue(rest.exchange("/imports/files?key=" + log.get("errorLogKey").asText(), HttpMethod.GET,
        new HttpEntity<>(headers("admin-token", PRIME)), String.class).getBody().contains("Error in parsing date"));
    // The month-first row succeeds, so the note ends up DISPATCHED despite the failed row.
    assertEquals("DISPATCHED", noteRow(other).get("status").asText());
  }

  @Test
  void downloadZipsTheNotePdfs() throws Exception {
    String note = creditNote();
    byte[] zip = Base64.getDecoder().decode(call(HttpMethod.POST, "/note/download",
        "{\"invoiceNumbers\":[\"" + note + "\"]}", PRIME).getBody().get("response").get("content").asText());
    try (ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip))) {
      // Only the first entry is checked; its name must end with the note's PDF file name.
      assertTrue(entries.getNextEntry().getName().endsWith(note + ".pdf"));
    }
  }

  @Test
  void supportRegeneratesAMissingPdf() throws Exception {
    String note = creditNote();
    // The PDF already exists, so the support call is expected to report false and do nothing.
    assertFalse(call(HttpMethod.POST, "/support/note/" + note + "/pdf", null, PRIME).getBody().get("response")
        .asBoolean());
    // As a failed PDF generation leaves it: CREATED, without a PDF.
    File pdf = new File(URI.create(noteRow(note).get("url").asText()));
    assertTrue(pdf.delete());
    // Both status columns are set to CREATED and url is cleared, which is what the support
    // endpoint needs in order to rebuild the PDF.
    jdbc.update("UPDATE note SET status = ?, internal_status = ?, url = NULL WHERE note_number = ?", "CREATED",
        "CREATED", note);
    assertTrue(call(HttpMethod.POST, "/support/note/" + note + "/pdf", null, PRIME).getBody().get("response")
        .asBoolean());
    // The same path is recreated, and the note returns to READY_FOR_APPROVAL.
    assertTrue(pdf.exists());
    assertEquals("READY_FOR_APPROVAL", noteRow(note).get("status").asText());
  }
}
