/*
 * Invoices are built through the service's HTTP API for trips, consignments or manual line items,
 * and each test checks what follows. Listings, filters and CSV exports are checked against the
 * invoice just made. Approval is tried in one jump, which is refused, and then through the fixture
 * steps. ERP publication and mail delivery are verified through published(...) and the outbox
 * folder that the notification settings point to. awaitMail and text read that outbox. Each mail
 * is a folder holding mail.txt and its attachments, and they are package-visible so other tests
 * can reuse them.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

/**
 * Invoices made from trips, consignments or line items, then listed, looked up,
 * approved one step at a time, pushed to the ERP and mailed.
 */
class InvoiceLifeCycleTest extends ServiceTest {

  /**
   * Directory that outgoing mails are written to, each as its own folder. The email test searches
   * it for the mail it caused.
   */
  @Value("${notification.outbox.dir}")
  private File outbox;

  @Test
  void consignmentInvoiceIsListedExportedAndLookedUp() throws Exception {
    String number = Fixtures.invoiceFor(this, "/invoice/cnbook/50004", "ZOOM_CORPORATE", "50004");
    // The filter window runs from one hour before now (3_600_000 ms) up to now, so only invoices
    // created by this run can match besides the number filter.
    long now = System.currentTimeMillis();
    String filter = "{\"clientCodes\":[\"ZEN01\"],\"statuses\":[\"CREATED\"],\"invoiceNumbers\":[\"" + number
        + "\"],\"fromDate\":" + (now - 3_600_000) + ",\"toDate\":" + now + "}";
    JsonNode rows = call(HttpMethod.POST, "/invoice/filter?page=1&size=5", filter, "ZOOM_CORPORATE").getBody().get("content");
    assertEquals(1, rows.size());
    assertEquals("Zenith Electronics Limited", rows.get(0).get("clientName").asText());
    // statusToAction maps a status to its action; for a new invoice the CREATED entry is expected
    // to point back at CREATED.
    assertEquals("CREATED", rows.get(0).get("statusToAction").get("CREATED").get("toStateCode").asText());
    // The same filter with APPROVED in place of CREATED must return no rows, because the invoice
    // has not been approved. The replace also rewrites that word wherever else it appears in the
    // filter text.
    assertEquals(0, call(HttpMethod.POST, "/invoice/filter", filter.replace("CREATED", "APPROVED"), "ZOOM_CORPORATE")
        .getBody().get("content").size());

    // The export returns the CSV Base64-encoded under response.content, decoded here as UTF-8.
    String csv = new String(Base64.getDecoder().decode(call(HttpMethod.POST, "/invoice/export", filter, "ZOOM_CORPORATE")
        .getBody().get("response").get("content").asText()), StandardCharsets.UTF_8);
    String[] lines = csv.split("\n");
    assertTrue(lines[0].startsWith("Invoice Number,Linked Invoice Number,Invoice type,Client Code,"));
    assertTrue(lines[1].startsWith(number + ",-,INVOICE,ZEN01,"));
    // The header and the invoice row must split into the same number of comma-separated fields, so
    // every column has a value, with "-" standing in for the empty linked invoice number.
    assertEquals(lines[0].split(",").length, lines[1].split(",").length);

    JsonNode components = call(HttpMethod.GET, "/invoice/" + number + "/components", null, "ZOOM_CORPORATE")
        .getBody().get("response");
    assertEquals("CONSIGNMENT", components.get("componentType").asText());
    assertEquals("50004", components.get("unbilledConsignmentDTOList").get(0).get("cnBookId").asText());
  }

  @Test
  void approvalMovesOneStepAtATimeAndPushesTheInvoiceToErp() throws Exception {
    String number = Fixtures.invoiceFor(this, "/invoice/trip/TRP-1004", "PRIME", "TRP-1004");
    String approve = "{\"invoiceNumbers\":[\"" + number + "\"],\"toStatus\":\"APPROVED\"}";
    // split/group is expected to return the invoice among the numbers eligible for the requested
    // change to APPROVED.
    assertEquals(number, call(HttpMethod.POST, "/invoice/split/group", approve, "PRIME").getBody()
        .get("response").get("invoiceNumbersForStatusChange").get(0).asText());
    // A direct PUT from CREATED to APPROVED is refused. The response is a list of pairs whose
    // second element carries the reason.
    JsonNode refused = call(HttpMethod.PUT, "/invoice/status", approve, "PRIME").getBody().get("response");
    assertEquals("Invalid status change requested!", refused.get(0).get("second").asText());

    // After the fixture's step-by-step approval, the trip lookup reports APPROVED, and the ERP
    // message must carry the invoice number in its XML element.
    Fixtures.approveInvoices(this, "PRIME", number);
    assertEquals("APPROVED", call(HttpMethod.GET, "/invoice/trip/TRP-1004", null, "PRIME").getBody()
        .get("response").get(0).get("invoiceStatus").asText());
    assertTrue(published("ERP_INFO_UPDATE", "<invoiceNumber>" + number + "</invoiceNumber>"));
  }

  @Test
  void chosenInvoicesArePushedToErp() throws Exception {
    String number = Fixtures.manualInvoice(this);
    // The ERP push endpoint takes a plain JSON array of numbers. The test expects an empty
    // response list together with the published ERP message.
    assertEquals(0, call(HttpMethod.POST, "/invoice/erp", "[\"" + number + "\"]", "PRIME").getBody().get("response").size());
    assertTrue(published("ERP_INFO_UPDATE", "<invoiceNumber>" + number + "</invoiceNumber>"));
  }

  @Test
  void approvedInvoiceIsMailedWithItsPdfToTheClientContacts() throws Exception {
    String number = Fixtures.manualInvoice(this);
    Fixtures.approveInvoices(this, "PRIME", number);
    // The email endpoint answers with a map from invoice number to result, and SUCCESS is expected
    // for this one.
    assertEquals("SUCCESS", call(HttpMethod.POST, "/invoice/email", "{\"invoiceNumbers\":[\"" + number + "\"]}", "PRIME")
        .getBody().get("response").get(number).asText());
    // The mail is found by its subject and a To header. Its folder must also hold the invoice PDF
    // named after the invoice number.
    File mail = awaitMail(outbox, "Subject: Invoice " + number, "To: ");
    assertTrue(new File(mail, number + ".pdf").isFile());
    assertTrue(text(mail).contains("To: ops@acme.example.com, finance@acme.example.com, accounts.head@acme.example.com"));

    // The support resend goes to an extra address with clientIncluded false, and the test then
    // waits for a mail that carries that address in Cc.
    String resend = "{\"emailAddresses\":\"audit@acme.example.com\",\"clientIncluded\":false}";
    assertTrue(call(HttpMethod.POST, "/support/invoice/" + number + "/email", resend, "PRIME").getBody().get("response").asBoolean());
    awaitMail(outbox, "Subject: Invoice " + number, "Cc: audit@acme.example.com");
  }

  @Test
  void changeLogsOfAnInvoicedConsignmentShowTheDifference() throws Exception {
    String number = Fixtures.invoiceFor(this, "/invoice/cnbook/50003", "ZOOM_CORPORATE", "50003");
    // ZoomBilling sends change log 7003 (-80) of 50003 once it is billed.
    String path = "/invoice/" + number + "/changelogs/cnbooks";
    // Polls up to the limit of 30 until exactly one changed consignment is listed. path(...)
    // yields a missing node rather than null while the response is absent, so size() is 0 until it
    // arrives.
    assertTrue(await(30, () -> call(HttpMethod.GET, path, null, "ZOOM_CORPORATE").getBody().path("response").size() == 1));
    JsonNode cnBook = call(HttpMethod.GET, path, null, "ZOOM_CORPORATE").getBody().get("response").get(0);
    assertEquals("ZC50003", cnBook.get("cnote").asText());
    // A change of -80 appears as a positive difference of 80 with note type CREDIT.
    assertEquals(80, cnBook.get("difference").asInt());
    assertEquals("CREDIT", cnBook.get("noteType").asText());
    JsonNode logs = call(HttpMethod.GET, "/invoice/changelogs/cnbook/50003", null, "ZOOM_CORPORATE").getBody().get("response");
    assertEquals(1, logs.size());
    assertEquals("chargedWeight", logs.get(0).get("propertyChangeLogs").get(0).get("property").asText());
  }

  @Test
  void gstIsSplitWithinAStateAndIntegratedAcrossStates() {
    String path = "/invoice/client/ACME01/gst?clientaddresshash=acme-mh-1&rivigostate=";
    // Asked for a state of IN-MH, the split comes back as 0.06 CGST plus 0.06 SGST. Asked for
    // IN-KA, the same 0.12 comes back as IGST alone, with CGST null.
    JsonNode within = call(HttpMethod.GET, path + "IN-MH", null, "PRIME").getBody().get("response");
    assertEquals(0.06, within.get("cgst").asDouble());
    assertEquals(0.06, within.get("sgst").asDouble());
    JsonNode across = call(HttpMethod.GET, path + "IN-KA", null, "PRIME").getBody().get("response");
    assertEquals(0.12, across.get("igst").asDouble());
    assertTrue(across.get("cgst").isNull());
  }

  /** The folder of a mail in the outbox, written in the last minute, whose text contains both parts. */
  static File awaitMail(File outbox, String part, String otherPart) throws Exception {
    // Only folders modified within the last 60_000 ms (one minute) are considered, so older mails
    // that match the same text are skipped.
    long since = System.currentTimeMillis() - 60_000;
    // The lambda cannot assign a local variable, so the matching folder is handed out through this
    // reference.
    AtomicReference<File> mail = new AtomicReference<>();
    assertTrue(await(30, () -> {
      // listFiles returns null when the outbox cannot be listed, for example before any mail has
      // created it; that case is treated as an empty array and the poll tries again.
      File[] mails = outbox.listFiles(folder -> folder.isDirectory() && folder.lastModified() > since);
      for (File folder : mails == null ? new File[0] : mails) {
        // A folder whose mail.txt is not written yet counts as empty text and is retried on the
        // next poll.
        String text = new File(folder, "mail.txt").isFile() ? text(folder) : "";
        if (text.contains(part) && text.contains(otherPart)) {
          mail.set(folder);
          return true;
        }
      }
      return false;
    }), "no mail with " + part + " and " + otherPart);
    return mail.get();
  }

  /**
   * Reads a mail folder's mail.txt as UTF-8; it throws if the file is absent.
   */
  static String text(File mail) throws Exception {
    return new String(Files.readAllBytes(new File(mail, "mail.txt").toPath()), StandardCharsets.UTF_8);
  }
}
