package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * J10-J15, J20-J22: invoices made from trips, consignments or line items, then listed, looked up,
 * approved one step at a time, pushed to the ERP and mailed.
 */
class InvoiceLifeCycleTest extends ServiceTest {

  private static final String[] STEPS_TO_APPROVAL =
      {"ANNEXURE_PENDING", "ANNEXURE_UPLOADED", "READY_FOR_APPROVAL", "PENDING_IRN", "PENDING_IRN_PDF", "APPROVED"};

  @Value("${notification.outbox.dir}")
  private File outbox;

  @Autowired
  private JdbcTemplate jdbc;

  @Test
  void consignmentInvoiceIsListedExportedAndLookedUp() throws Exception {
    String number = invoiceFor(this, "50004", "/invoice/cnbook/50004", "ZOOM_CORPORATE");
    long now = System.currentTimeMillis();
    String filter = "{\"clientCodes\":[\"ZEN01\"],\"statuses\":[\"CREATED\"],\"invoiceNumbers\":[\"" + number
        + "\"],\"fromDate\":" + (now - 3_600_000) + ",\"toDate\":" + now + "}";
    JsonNode rows = call(HttpMethod.POST, "/invoice/filter?page=1&size=5", filter, "ZOOM_CORPORATE").getBody().get("content");
    assertEquals(1, rows.size());
    assertEquals("Zenith Electronics Limited", rows.get(0).get("clientName").asText());
    assertEquals("CREATED", rows.get(0).get("statusToAction").get("CREATED").get("toStateCode").asText());
    assertEquals(0, call(HttpMethod.POST, "/invoice/filter", filter.replace("CREATED", "APPROVED"), "ZOOM_CORPORATE")
        .getBody().get("content").size());

    String csv = new String(Base64.getDecoder().decode(call(HttpMethod.POST, "/invoice/export", filter, "ZOOM_CORPORATE")
        .getBody().get("response").get("content").asText()), StandardCharsets.UTF_8);
    String[] lines = csv.split("\n");
    assertTrue(lines[0].startsWith("Invoice Number,Linked Invoice Number,Invoice type,Client Code,"));
    assertTrue(lines[1].startsWith(number + ",-,INVOICE,ZEN01,"));
    assertEquals(lines[0].split(",").length, lines[1].split(",").length);

    JsonNode components = call(HttpMethod.GET, "/invoice/" + number + "/components", null, "ZOOM_CORPORATE")
        .getBody().get("response");
    assertEquals("CONSIGNMENT", components.get("componentType").asText());
    assertEquals("50004", components.get("unbilledConsignmentDTOList").get(0).get("cnBookId").asText());
  }

  @Test
  void approvalMovesOneStepAtATimeAndPushesTheInvoiceToErp() throws Exception {
    String number = invoiceFor(this, "TRP-1004", "/invoice/trip/TRP-1004", "PRIME");
    String approve = "{\"invoiceNumbers\":[\"" + number + "\"],\"toStatus\":\"APPROVED\"}";
    assertEquals(number, call(HttpMethod.POST, "/invoice/split/group", approve, "PRIME").getBody()
        .get("response").get("invoiceNumbersForStatusChange").get(0).asText());
    JsonNode refused = call(HttpMethod.PUT, "/invoice/status", approve, "PRIME").getBody().get("response");
    assertEquals("Invalid status change requested!", refused.get(0).get("second").asText());

    approve(this, "PRIME", number);
    assertEquals("APPROVED", call(HttpMethod.GET, "/invoice/trip/TRP-1004", null, "PRIME").getBody()
        .get("response").get(0).get("invoiceStatus").asText());
    assertTrue(published("ERP_INFO_UPDATE", "<invoiceNumber>" + number + "</invoiceNumber>"));
  }

  @Test
  void chosenInvoicesArePushedToErp() throws Exception {
    String number = manualInvoice(this);
    assertEquals(0, call(HttpMethod.POST, "/invoice/erp", "[\"" + number + "\"]", "PRIME").getBody().get("response").size());
    assertTrue(published("ERP_INFO_UPDATE", "<invoiceNumber>" + number + "</invoiceNumber>"));
  }

  @Test
  void approvedInvoiceIsMailedWithItsPdfToTheClientContacts() throws Exception {
    String number = manualInvoice(this);
    approve(this, "PRIME", number);
    assertEquals("SUCCESS", call(HttpMethod.POST, "/invoice/email", "{\"invoiceNumbers\":[\"" + number + "\"]}", "PRIME")
        .getBody().get("response").get(number).asText());
    File mail = awaitMail(outbox, "Subject: Invoice " + number, "To: ");
    assertTrue(new File(mail, number + ".pdf").isFile());
    assertTrue(text(mail).contains("To: ops@acme.example.com, finance@acme.example.com, accounts.head@acme.example.com"));

    String resend = "{\"emailAddresses\":\"audit@acme.example.com\",\"clientIncluded\":false}";
    assertTrue(call(HttpMethod.POST, "/support/invoice/" + number + "/email", resend, "PRIME").getBody().get("response").asBoolean());
    awaitMail(outbox, "Subject: Invoice " + number, "Cc: audit@acme.example.com");
  }

  @Test
  void changeLogsOfAnInvoicedConsignmentShowTheDifference() throws Exception {
    String number = invoiceFor(this, "50003", "/invoice/cnbook/50003", "ZOOM_CORPORATE");
    // The ingest of Zoom change logs is not part of this service: insert the row it would write.
    jdbc.update("INSERT INTO invoice_change_log_details (created_at, invoice_number, change_log_id, cn_book_id, amount)"
        + " VALUES (NOW(), ?, ?, ?, ?)", number, "7003", "50003", new BigDecimal("-80.00"));
    JsonNode cnBook = call(HttpMethod.GET, "/invoice/" + number + "/changelogs/cnbooks", null, "ZOOM_CORPORATE")
        .getBody().get("response").get(0);
    assertEquals("ZC50003", cnBook.get("cnote").asText());
    assertEquals(80, cnBook.get("difference").asInt());
    assertEquals("CREDIT", cnBook.get("noteType").asText());
    JsonNode logs = call(HttpMethod.GET, "/invoice/changelogs/cnbook/50003", null, "ZOOM_CORPORATE").getBody().get("response");
    assertEquals(1, logs.size());
    assertEquals("chargedWeight", logs.get(0).get("propertyChangeLogs").get(0).get("property").asText());
  }

  @Test
  void gstIsSplitWithinAStateAndIntegratedAcrossStates() {
    String path = "/invoice/client/ACME01/gst?clientaddresshash=acme-mh-1&rivigostate=";
    JsonNode within = call(HttpMethod.GET, path + "IN-MH", null, "PRIME").getBody().get("response");
    assertEquals(0.09, within.get("cgst").asDouble());
    assertEquals(0.09, within.get("sgst").asDouble());
    JsonNode across = call(HttpMethod.GET, path + "IN-KA", null, "PRIME").getBody().get("response");
    assertEquals(0.18, across.get("igst").asDouble());
    assertTrue(across.get("cgst").isNull());
  }

  /** Bills one trip or consignment through POST /invoice and waits for the engine to upload its PDF. */
  static String invoiceFor(ServiceTest test, String componentId, String lookup, String business) throws Exception {
    Fixtures.settings(test, "PRIME".equals(business) ? "ACME01" : "ZEN01", business);
    long now = System.currentTimeMillis();
    assertEquals(200, test.call(HttpMethod.POST, "/invoice", "{\"componentIds\":[\"" + componentId + "\"],\"from\":"
        + (now - 40 * 86_400_000L) + ",\"to\":" + now + "}", business).getStatusCodeValue());
    AtomicReference<String> number = new AtomicReference<>();
    assertTrue(await(120, () -> {
      JsonNode found = test.call(HttpMethod.GET, lookup, null, business).getBody().get("response");
      if (found.size() == 0) {
        return false;
      }
      number.set(found.get(0).get("invoiceNumber").asText());
      return !test.call(HttpMethod.POST, "/invoice/filter", "{\"invoiceNumbers\":[\"" + number + "\"]}", business)
          .getBody().get("content").get(0).get("url").isNull();
    }));
    return number.get();
  }

  /** A PRIME line-item invoice for ACME01 with one attachment (J8), its PDF uploaded. */
  static String manualInvoice(ServiceTest test) {
    Fixtures.settings(test, "ACME01", "PRIME");
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    String[][] fields = {{"clientCode", "ACME01"}, {"clientAddressHash", "acme-ka-1"}, {"dortavikState", "IN-KA"},
        {"clientState", "IN-KA"}, {"placeOfSupply", "IN-KA"}, {"clientGst", "29AABCA1234A1Z5"}, {"clientPan", "AABCA1234A"},
        {"dortavikGst", "29AAFCT0838F1Z5"}, {"dortavikPan", "AAFCT0838F"}, {"dortavikHsc", "9965"},
        {"invoiceDate", String.valueOf(System.currentTimeMillis())}, {"baseAmount", "1000"}, {"cgst", "90"},
        {"sgst", "90"}, {"igst", "0"}, {"ugst", "0"}, {"totalAmount", "1180"},
        {"descriptionList", "[{\"description\":\"Warehouse handling\",\"amount\":1000}]"}};
    for (String[] field : fields) {
      form.add(field[0], field[1]);
    }
    form.add("attachments", new ByteArrayResource("signed delivery sheet".getBytes(StandardCharsets.UTF_8)) {
      @Override
      public String getFilename() {
        return "delivery-sheet.txt";
      }
    });
    HttpHeaders headers = headers("admin-token", "PRIME");
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    JsonNode answer = test.rest.exchange("/invoice/manual", HttpMethod.POST, new HttpEntity<>(form, headers), JsonNode.class)
        .getBody();
    assertTrue(answer.get("errorMessage").isNull(), answer.toString());
    return answer.get("response").asText();
  }

  /** Moves the invoices from PDF_UPLOADED to APPROVED, one step per PUT /invoice/status as the code requires. */
  static void approve(ServiceTest test, String business, String... numbers) {
    String list = "[\"" + String.join("\",\"", numbers) + "\"]";
    for (String step : STEPS_TO_APPROVAL) {
      JsonNode failures = test.call(HttpMethod.PUT, "/invoice/status",
          "{\"invoiceNumbers\":" + list + ",\"toStatus\":\"" + step + "\"}", business).getBody().get("response");
      assertEquals(0, failures.size(), step + ": " + failures);
    }
  }

  /** The folder of a mail in the outbox, written in the last minute, whose text contains both parts. */
  static File awaitMail(File outbox, String part, String otherPart) throws Exception {
    long since = System.currentTimeMillis() - 60_000;
    AtomicReference<File> mail = new AtomicReference<>();
    assertTrue(await(30, () -> {
      File[] mails = outbox.listFiles(folder -> folder.isDirectory() && folder.lastModified() > since);
      for (File folder : mails == null ? new File[0] : mails) {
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

  static String text(File mail) throws Exception {
    return new String(Files.readAllBytes(new File(mail, "mail.txt").toPath()), StandardCharsets.UTF_8);
  }
}
