/*
 * Creates invoices through four billing paths: chosen trips or consignments, all unbilled trips or
 * consignments of a client in a date range, and one trip split by ratio. It then checks amounts
 * and taxes. Building is asynchronous, so awaitInvoices polls a lookup endpoint until the expected
 * number of invoices exists. assertStoredAndMailed then waits for PDF_UPLOADED in the database,
 * checks that the stored PDF file is non-empty and waits for an outbox mail naming the invoice.
 * Every date window is counted in days back from the current time.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

/** Invoices for chosen trips and consignments, for a whole date range, and by split. */
class InvoiceCreationTest extends ServiceTest {

  /**
   * Milliseconds in one day; for example 30 * DAY is 2,592,000,000, used for from/to windows.
   */
  private static final long DAY = 86_400_000L;

  @Autowired
  private JdbcTemplate jdbc;

  /**
   * Outgoing mails are written as files under this directory, which assertStoredAndMailed
   * searches.
   */
  @Value("${notification.outbox.dir}")
  private String outbox;

  @Test
  void invoicesForChosenTripsAreBuiltStoredAndMailed() throws Exception {
    Fixtures.settings(this, "ACME01", "PRIME");
    // The request covers both trips over a window from 30 days ago to now.
    String trips = "{\"componentIds\":[\"TRP-1001\",\"TRP-1002\"],\"from\":" + (now() - 30 * DAY) + ",\"to\":" + now() + "}";
    // TRP-1001 and TRP-1002 are billed to two addresses of the client, so they make two invoices.
    assertEquals(2, call(HttpMethod.POST, "/invoice/count", trips, "PRIME").getBody().get("response").get("ACME01").asInt());
    assertEquals(200, call(HttpMethod.POST, "/invoice", trips, "PRIME").getStatusCodeValue());

    JsonNode invoice = awaitInvoices("/invoice/trip/TRP-1001", "PRIME", 1).get(0);
    // Karnataka to Karnataka: CGST and SGST at the meta store's 6% each.
    assertEquals(45000, invoice.get("preTaxAmount").asInt());
    // Worked: 45000 × 0.06 = 2700 for each of CGST and SGST, and 45000 + 2 × 2700 = 50400 after
    // tax.
    assertEquals(2700, invoice.get("cgst").asInt());
    assertEquals(2700, invoice.get("sgst").asInt());
    assertEquals(50400, invoice.get("postTaxAmount").asInt());
    assertStoredAndMailed(invoice.get("invoiceNumber").asText());
    awaitInvoices("/invoice/trip/TRP-1002", "PRIME", 1);
    String unbilled = "/invoice/trips/unbilled?daterangebasis=TRIP_START&clientcodes=ACME01&tripids=TRP-1001&fromdate="
        + (now() - 40 * DAY) + "&todate=" + now();
    // Once TRP-1001 is invoiced, the unbilled listing over a 40-day window returns nothing for it.
    assertEquals(0, call(HttpMethod.GET, unbilled, null, "PRIME").getBody().get("content").size());

    // The same trips again are refused and make no second invoice.
    assertEquals(400, call(HttpMethod.POST, "/invoice", trips, "PRIME").getStatusCodeValue());
    // The pause gives any invoice built despite the 400 time to appear before the count is
    // checked.
    Thread.sleep(3000);
    assertEquals(1, call(HttpMethod.GET, "/invoice/trip/TRP-1001", null, "PRIME").getBody().get("response").size());
  }

  @Test
  void invoicesForChosenConsignments() throws Exception {
    Fixtures.settings(this, "ZEN01", "ZOOM_CORPORATE");
    String consignments = "{\"componentIds\":[\"50001\",\"50002\"],\"from\":" + (now() - 30 * DAY) + ",\"to\":" + now() + "}";
    assertEquals(200, call(HttpMethod.POST, "/invoice", consignments, "ZOOM_CORPORATE").getStatusCodeValue());
    JsonNode invoice = awaitInvoices("/invoice/cnbook/50001", "ZOOM_CORPORATE", 1).get(0);
    assertEquals(1200.5, invoice.get("preTaxAmount").asDouble());
    assertStoredAndMailed(invoice.get("invoiceNumber").asText());
    awaitInvoices("/invoice/cnbook/50002", "ZOOM_CORPORATE", 1);
  }

  @Test
  void allUnbilledTripsOfAClientInARangeAndNoSecondRunMeanwhile() throws Exception {
    Fixtures.settings(this, "ACME01", "PRIME");
    // Only TRP-5001 starts between 62 and 57 days ago.
    String query = "/invoice/trips/all?clientcodes=ACME01&daterangebasis=TRIP_START&fromdate=" + (now() - 62 * DAY)
        + "&todate=" + (now() - 57 * DAY);
    assertEquals(200, call(HttpMethod.POST, query, null, "PRIME").getStatusCodeValue());
    // The same run is requested again at once, and the service answers with an "already under
    // process" error.
    assertTrue(call(HttpMethod.POST, query, null, "PRIME").getBody().get("errorMessage").asText()
        .contains("already under process"));
    assertStoredAndMailed(awaitInvoices("/invoice/trip/TRP-5001", "PRIME", 1).get(0).get("invoiceNumber").asText());
  }

  @Test
  void allUnbilledConsignmentsOfAClientInARange() throws Exception {
    Fixtures.settings(this, "ZEN01", "ZOOM_CORPORATE");
    // Only 80001 is booked between 62 and 57 days ago.
    String filter = "{\"clientCodes\":[\"ZEN01\"],\"createdFrom\":" + (now() - 62 * DAY) + ",\"createdTo\":" + (now() - 57 * DAY) + "}";
    assertEquals(200, call(HttpMethod.POST, "/invoice/consignments/all", filter, "ZOOM_CORPORATE").getStatusCodeValue());
    assertEquals(640, awaitInvoices("/invoice/cnbook/80001", "ZOOM_CORPORATE", 1).get(0).get("preTaxAmount").asInt());

    // ZoomBilling still lists 80001 as unbilled: a run over it and 80002 (55 days ago) bills 80002 alone.
    rest.exchange("http://localhost:" + Integer.getInteger("stubs.http.port", 8099) + "/zoom-billing/master/cnbook/status",
        HttpMethod.POST, new HttpEntity<>("{\"cnBookIds\":[\"80001\"],\"status\":\"UNBILLED\"}",
            headers("admin-token", "ZOOM_CORPORATE")), String.class);
    String wider = "{\"clientCodes\":[\"ZEN01\"],\"createdFrom\":" + (now() - 62 * DAY) + ",\"createdTo\":" + (now() - 50 * DAY) + "}";
    // Repeats the wider request until one is accepted with 200, for up to 30 seconds.
    assertTrue(await(30, () -> call(HttpMethod.POST, "/invoice/consignments/all", wider, "ZOOM_CORPORATE").getStatusCodeValue() == 200));
    assertEquals(360, awaitInvoices("/invoice/cnbook/80002", "ZOOM_CORPORATE", 1).get(0).get("preTaxAmount").asInt());
    // 80001 still has exactly one invoice, so the wider run skipped it even though the stub listed
    // it as unbilled.
    assertEquals(1, call(HttpMethod.GET, "/invoice/cnbook/80001", null, "ZOOM_CORPORATE").getBody().get("response").size());
  }

  @Test
  void oneTripSplitByRatioIntoTwoInvoices() throws Exception {
    Fixtures.settings(this, "ACME01", "PRIME");
    // Ratios 1 and 3 split the trip into shares of 1/4 and 3/4, one billed to Karnataka and one to
    // Maharashtra.
    String split = "{\"tripId\":\"TRP-1003\",\"from\":" + (now() - 30 * DAY) + ",\"to\":" + now() + ",\"requestDTOList\":["
        + "{\"ratio\":1,\"billingStateCode\":\"IN-KA\",\"billingAddressHash\":\"acme-ka-1\",\"gstin\":\"29AABCA1234A1Z5\"},"
        + "{\"ratio\":3,\"billingStateCode\":\"IN-MH\",\"billingAddressHash\":\"acme-mh-1\",\"gstin\":\"27AABCA1234A1Z1\"}]}";
    assertEquals(200, call(HttpMethod.POST, "/invoice/split", split, "PRIME").getStatusCodeValue());
    JsonNode invoices = awaitInvoices("/invoice/trip/TRP-1003", "PRIME", 2);
    int low = Math.min(invoices.get(0).get("preTaxAmount").asInt(), invoices.get(1).get("preTaxAmount").asInt());
    // A lower share of 3000 at 1/4 makes the trip 12000 before tax, which leaves 9000 for the
    // Maharashtra share.
    assertEquals(3000, low);
    // The Maharashtra share leaves Karnataka, so it bears IGST only.
    JsonNode mh = invoices.get(0).get("preTaxAmount").asInt() == low ? invoices.get(1) : invoices.get(0);
    // Worked: 9000 × 0.12 = 1080 IGST on the Maharashtra share.
    assertEquals(1080, mh.get("igst").asInt());
    assertStoredAndMailed(mh.get("invoiceNumber").asText());
  }

  private JsonNode awaitInvoices(String path, String business, int count) throws Exception {
    // The one-element array lets the lambda keep the last response for the return.
    JsonNode[] found = new JsonNode[1];
    assertTrue(await(90, () -> {
      found[0] = call(HttpMethod.GET, path, null, business).getBody().get("response");
      // Exactly count entries are required, so a lookup that returns more also fails after 90
      // seconds.
      return found[0] != null && found[0].size() == count;
    }), "invoices of " + path);
    return found[0];
  }

  /** The PDF is in the S3 folder with status PDF_UPLOADED, and the internal summary mail names it. */
  private void assertStoredAndMailed(String invoiceNumber) throws Exception {
    String sql = "SELECT internal_status, url FROM invoice WHERE invoice_number = ?";
    // The invoice is saved before its PDF is made.
    assertTrue(await(60, () -> "PDF_UPLOADED".equals(jdbc.queryForMap(sql, invoiceNumber).get("internal_status"))));
    // The url column holds a file URI, so the PDF is read from the local file system.
    assertTrue(new File(URI.create((String) jdbc.queryForMap(sql, invoiceNumber).get("url"))).length() > 0);
    assertTrue(await(30, () -> {
      try (Stream<Path> mails = Files.walk(Paths.get(outbox))) {
        // Any regular file under the outbox, at any depth, whose text contains the invoice number
        // counts.
        return mails.filter(Files::isRegularFile).anyMatch(mail -> read(mail).contains(invoiceNumber));
      }
    }), "mail naming " + invoiceNumber);
  }

  private static String read(Path file) {
    try {
      // A file that cannot be read counts as empty text, so it just doesn't match and the search
      // goes on.
      return new String(Files.readAllBytes(file), "UTF-8");
    } catch (Exception e) {
      return "";
    }
  }

  private static long now() {
    return System.currentTimeMillis();
  }
}
