/*
 * Drives annexure generation end to end over HTTP. Each test switches a client to a
 * custom-annexure setting, bills components through POST /invoice and polls a lookup until the
 * invoice exists. A finally block then restores the plain MANUAL setting. Next it runs the
 * annexure sweep repeatedly until the invoice reaches READY_FOR_APPROVAL. Last it checks the
 * annexure files under the configured local S3 directory and the download endpoints.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.invoicing.scheduler.AnnexurePendingScheduler;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

/**
 * The annexure of a consignment invoice built by the scheduled annexureAccumulationHandler task
 * (CSV, PDF, POD zip, document zip) and of a trip invoice once PrimeBilling has sent its trip documents,
 * each started by the annexure sweep once the invoice PDF is uploaded.
 */
class AnnexureTest extends ServiceTest {

  @Autowired
  private AnnexurePendingScheduler annexurePendingScheduler;
  /**
   * The files land under s3Dir/bucket/invoicing/<invoice number>, so both values are needed to
   * find them.
   */
  @Value("${finance.s3.local.dir}")
  private String s3Dir;
  @Value("${finance.aws.bucket}")
  private String bucket;

  @Test
  void consignmentInvoiceAnnexureWithPodsAndDocumentBundle() throws Exception {
    String business = "ZOOM_CORPORATE";
    long templateId = call(HttpMethod.GET, "/invoice/setting/template?clientCode=ZEN01&serviceType=" + business, null,
        business).getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    // Keeps the template id read above but turns on the custom annexure ZOOM_STD, so this invoice
    // is built under that setting.
    call(HttpMethod.POST, "/invoice/setting", "{\"clientCode\":\"ZEN01\",\"gstApplicability\":\"ORIGIN\","
        + "\"invoiceGeneration\":\"MANUAL\",\"podRequired\":false,\"isCustomAnnexure\":true,\"annexureCode\":\"ZOOM_STD\","
        + "\"annexureName\":\"Zoom standard\",\"invoiceTemplateId\":" + templateId + "}", business);
    // The finally restores Fixtures' plain setting even if the invoice never appears, so later
    // tests on ZEN01 do not inherit the custom annexure.
    try {
      call(HttpMethod.POST, "/invoice", "{\"componentIds\":[\"70001\",\"70002\"]}", business);
      // invoiceNumber stays null until the asynchronous build has saved an invoice for CN book
      // 70001, so this polls for up to 60 seconds.
      assertTrue(await(60, () -> invoiceNumber(business) != null));
    } finally {
      Fixtures.settings(this, "ZEN01", business);
    }
    String invoiceNumber = invoiceNumber(business);
    assertTrue(readyForApproval(invoiceNumber, business));

    Path folder = Paths.get(s3Dir, bucket, "invoicing", invoiceNumber);
    String csv = new String(Files.readAllBytes(folder.resolve("ZEN01-ANNEXURE-" + invoiceNumber + ".csv")),
        StandardCharsets.UTF_8);
    assertTrue(csv.startsWith("CN Note") && csv.contains("ZC70001") && csv.contains("ZC70002"), csv);
    // Two consignments were billed, and the POD zip is expected to hold exactly two entries.
    try (ZipFile pods = new ZipFile(folder.resolve("POD.zip").toFile())) {
      assertEquals(2, pods.size());
    }
    try (ZipFile bundle = new ZipFile(folder.resolve(invoiceNumber + ".zip").toFile())) {
      assertTrue(bundle.size() >= 4);
    }
    String request = "{\"invoiceNumbers\":[\"" + invoiceNumber + "\"]}";
    assertTrue(call(HttpMethod.POST, "/invoice/download/annexure/pdf", request, business).getBody().get("response")
        .has("content"));
    // The all-documents download answers with a link whose downloadfilename parameter must name
    // the invoice's bundle zip.
    assertTrue(call(HttpMethod.POST, "/invoice/download/all", request, business).getBody().get("response").get(0)
        .asText().endsWith("&downloadfilename=" + invoiceNumber + ".zip"));
  }

  @Test
  void tripInvoiceAnnexureOnceItsDocumentsAreIn() throws Exception {
    // The template id is looked up inline for ACME01 under PRIME, then the PRIME_STD custom
    // annexure is set on it.
    call(HttpMethod.POST, "/invoice/setting", "{\"clientCode\":\"ACME01\",\"gstApplicability\":\"ORIGIN\","
        + "\"invoiceGeneration\":\"MANUAL\",\"podRequired\":false,\"isCustomAnnexure\":true,\"annexureCode\":\"PRIME_STD\","
        + "\"annexureName\":\"Prime standard\",\"invoiceTemplateId\":" + call(HttpMethod.GET,
        "/invoice/setting/template?clientCode=ACME01&serviceType=PRIME", null, "PRIME").getBody().get("response").get(0)
        .get("invoiceTemplateId").asLong() + "}", "PRIME");
    try {
      call(HttpMethod.POST, "/invoice", "{\"componentIds\":[\"TRP-3001\"]}", "PRIME");
      assertTrue(await(60, () -> tripInvoice() != null));
    } finally {
      Fixtures.settings(this, "ACME01", "PRIME");
    }
    String invoiceNumber = tripInvoice();
    assertTrue(readyForApproval(invoiceNumber, "PRIME"));
    String csv = new String(Files.readAllBytes(Paths.get(s3Dir, bucket, "invoicing", invoiceNumber,
        "ACME01-ANNEXURE-" + invoiceNumber + ".csv")), StandardCharsets.UTF_8);
    assertTrue(csv.startsWith("Trip Id") && csv.contains("TRP-3001,"), csv);
    // The message is shown only when the trip documents download has no content.
    assertTrue(call(HttpMethod.POST, "/invoice/trips/download", "{\"invoiceNumbers\":[\"" + invoiceNumber + "\"]}",
        "PRIME").getBody().get("response").has("content"), "the trip documents PrimeBilling sent");
  }

  /** Runs the annexure sweep as its schedule would until the annexure task has taken the invoice to READY_FOR_APPROVAL. */
  private boolean readyForApproval(String invoiceNumber, String business) throws Exception {
    // Each poll first runs the sweep method directly instead of waiting for its schedule, then
    // reads the status, for up to 90 seconds.
    return await(90, () -> {
      annexurePendingScheduler.markInvoicesAnnexurePending();
      return "READY_FOR_APPROVAL".equals(status(invoiceNumber, business));
    });
  }

  private String tripInvoice() {
    JsonNode invoices = call(HttpMethod.GET, "/invoice/trip/TRP-3001", null, "PRIME").getBody().get("response");
    // An empty response means no invoice yet; otherwise the first entry's number is taken.
    return invoices.size() == 0 ? null : invoices.get(0).get("invoiceNumber").asText();
  }

  private String invoiceNumber(String business) {
    JsonNode invoices = call(HttpMethod.GET, "/invoice/cnbook/70001", null, business).getBody().get("response");
    return invoices.size() == 0 ? null : invoices.get(0).get("invoiceNumber").asText();
  }

  private String status(String invoiceNumber, String business) {
    // Lets a poll run safely before an invoice number has been found.
    if (invoiceNumber == null) {
      return null;
    }
    // Filters on the one invoice number with page size 1, so the first content row is that
    // invoice.
    JsonNode page = call(HttpMethod.POST, "/invoice/filter?page=1&size=1",
        "{\"invoiceNumbers\":[\"" + invoiceNumber + "\"]}", business).getBody();
    return page.get("content").get(0).get("status").asText();
  }
}
