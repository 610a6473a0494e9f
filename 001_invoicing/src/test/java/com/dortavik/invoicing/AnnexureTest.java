package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.entity.mongo.ScheduleTask;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.enums.TaskStatus;
import com.dortavik.finance.repository.mongo.ScheduleTaskRepository;
import com.dortavik.finance.service.s3.IS3Service;
import com.dortavik.invoicing.dtos.ComponentDocumentUpdateDTO;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.invoicing.service.InvoiceTripDetailsService;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

/**
 * J19: the annexure of a consignment invoice built by the scheduled annexureAccumulationHandler task
 * (CSV, PDF, POD zip, document zip), and the reset of a task that failed for want of the PODs; the
 * annexure of a trip invoice once its trip documents are in. Nothing in the service marks an invoice
 * annexure-pending or records trip documents, so the test calls those bean methods.
 */
class AnnexureTest extends ServiceTest {

  @Autowired
  private InvoiceService invoiceService;
  @Autowired
  private InvoiceHelperService invoiceHelperService;
  @Autowired
  private InvoiceTripDetailsService invoiceTripDetailsService;
  @Autowired
  private ScheduleTaskRepository scheduleTaskRepository;
  @Autowired
  private IS3Service s3Service;
  @Value("${finance.s3.local.dir}")
  private String s3Dir;
  @Value("${finance.aws.bucket}")
  private String bucket;

  @Test
  void consignmentInvoiceAnnexureWithPodsAfterAFailedRunIsReset() throws Exception {
    String business = "ZOOM_CORPORATE";
    // The direct bean calls below run on this thread, whose business context picks the rows they see.
    UserContext.current().setBusinessContext(BusinessContext.ZOOM_CORPORATE);
    long templateId = call(HttpMethod.GET, "/invoice/setting/template?clientCode=ZEN01&serviceType=" + business, null,
        business).getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    call(HttpMethod.POST, "/invoice/setting", "{\"clientCode\":\"ZEN01\",\"gstApplicability\":\"ORIGIN\","
        + "\"invoiceGeneration\":\"MANUAL\",\"podRequired\":false,\"isCustomAnnexure\":true,\"annexureCode\":\"ZOOM_STD\","
        + "\"annexureName\":\"Zoom standard\",\"invoiceTemplateId\":" + templateId + "}", business);
    try {
      call(HttpMethod.POST, "/invoice", "{\"componentIds\":[\"70001\",\"70002\"]}", business);
      assertTrue(await(60, () -> status(invoiceNumber(business), business) != null
          && invoiceService.getInvoiceByNumber(invoiceNumber(business)).getUrl() != null));
    } finally {
      Fixtures.settings(this, "ZEN01", business);
    }
    String invoiceNumber = invoiceNumber(business);

    invoiceHelperService.markInvoiceAsAnnexurePending(invoiceService.getInvoiceByNumber(invoiceNumber));
    assertTrue(await(60, () -> task(invoiceNumber).getTaskStatus() == TaskStatus.FAILED
        && task(invoiceNumber).getExecutionCount() >= 3), "fails while the PODs are missing");

    for (String cnote : new String[] {"ZC70001", "ZC70002"}) {
      s3Service.uploadFile(bucket, new ByteArrayInputStream(("POD of " + cnote).getBytes(StandardCharsets.UTF_8)),
          "pods/" + cnote + ".pdf");
    }
    assertEquals(200, call(HttpMethod.POST, "/support/invoice/scheduled/task",
        Collections.singletonMap("taskId", task(invoiceNumber).getId()), business).getStatusCodeValue());
    assertTrue(await(60, () -> "READY_FOR_APPROVAL".equals(status(invoiceNumber, business))));

    Path folder = Paths.get(s3Dir, bucket, "invoicing", invoiceNumber);
    String csv = new String(Files.readAllBytes(folder.resolve("ZEN01-ANNEXURE-" + invoiceNumber + ".csv")),
        StandardCharsets.UTF_8);
    assertTrue(csv.startsWith("CN Note") && csv.contains("ZC70001") && csv.contains("ZC70002"), csv);
    assertTrue(Files.list(folder).anyMatch(file -> file.toString().endsWith(".pdf") && file.toString().contains("ANNEXURE")));
    try (ZipFile pods = new ZipFile(folder.resolve("POD.zip").toFile())) {
      assertEquals(2, pods.size());
    }
    try (ZipFile bundle = new ZipFile(folder.resolve(invoiceNumber + ".zip").toFile())) {
      assertTrue(bundle.size() >= 4);
    }
  }

  @Test
  void tripInvoiceAnnexureOnceItsDocumentsAreIn() throws Exception {
    UserContext.current().setBusinessContext(BusinessContext.PRIME);
    call(HttpMethod.POST, "/invoice/setting", "{\"clientCode\":\"ACME01\",\"gstApplicability\":\"ORIGIN\","
        + "\"invoiceGeneration\":\"MANUAL\",\"podRequired\":false,\"isCustomAnnexure\":true,\"annexureCode\":\"PRIME_STD\","
        + "\"annexureName\":\"Prime standard\",\"invoiceTemplateId\":" + call(HttpMethod.GET,
        "/invoice/setting/template?clientCode=ACME01&serviceType=PRIME", null, "PRIME").getBody().get("response").get(0)
        .get("invoiceTemplateId").asLong() + "}", "PRIME");
    try {
      call(HttpMethod.POST, "/invoice", "{\"componentIds\":[\"TRP-3001\"]}", "PRIME");
      assertTrue(await(60, () -> tripInvoice() != null && invoiceService.getInvoiceByNumber(tripInvoice()).getUrl() != null));
    } finally {
      Fixtures.settings(this, "ACME01", "PRIME");
    }
    String invoiceNumber = tripInvoice();
    invoiceHelperService.markInvoiceAsAnnexurePending(invoiceService.getInvoiceByNumber(invoiceNumber));
    assertEquals("CREATED", status(invoiceNumber, "PRIME"), "waits for the trip documents");

    invoiceTripDetailsService.updateDocumentForTrip(
        ComponentDocumentUpdateDTO.builder().tripId("TRP-3001").documentUrl("docs/TRP-3001.pdf").build());
    invoiceHelperService.markInvoiceAsAnnexurePending(invoiceService.getInvoiceByNumber(invoiceNumber));
    assertTrue(await(60, () -> "READY_FOR_APPROVAL".equals(status(invoiceNumber, "PRIME"))));
    String csv = new String(Files.readAllBytes(Paths.get(s3Dir, bucket, "invoicing", invoiceNumber,
        "ACME01-ANNEXURE-" + invoiceNumber + ".csv")), StandardCharsets.UTF_8);
    assertTrue(csv.startsWith("Trip Id") && csv.contains("TRP-3001,"), csv);
  }

  private String tripInvoice() {
    JsonNode invoices = call(HttpMethod.GET, "/invoice/trip/TRP-3001", null, "PRIME").getBody().get("response");
    return invoices.size() == 0 ? null : invoices.get(0).get("invoiceNumber").asText();
  }

  private String invoiceNumber(String business) {
    JsonNode invoices = call(HttpMethod.GET, "/invoice/cnbook/70001", null, business).getBody().get("response");
    return invoices.size() == 0 ? null : invoices.get(0).get("invoiceNumber").asText();
  }

  private String status(String invoiceNumber, String business) {
    if (invoiceNumber == null) {
      return null;
    }
    JsonNode page = call(HttpMethod.POST, "/invoice/filter?page=1&size=1",
        "{\"invoiceNumbers\":[\"" + invoiceNumber + "\"]}", business).getBody();
    return page.get("content").get(0).get("status").asText();
  }

  private ScheduleTask task(String invoiceNumber) {
    return scheduleTaskRepository.findAll().stream().filter(task -> invoiceNumber.equals(task.getPayload()))
        .findFirst().get();
  }
}
