/*
 * Runs as a scheduled task that builds an invoice's annexure CSV, uploads it and, for invoices
 * with few enough components, renders the annexure PDF and moves the invoice to
 * READY_FOR_APPROVAL. call() takes the invoice number from the task payload, collects the
 * invoice's component ids and passes them to accumulateCsvForComponents. That method fans the
 * fetches out as AsyncAnnexureFetcher tasks on a context-aware executor. fetchResult waits on each
 * future and stores the returned rows in the accumulation repository, keyed by invoice number and
 * component id, and the CSV is then rebuilt by paging through those stored rows. For
 * ZOOM_CORPORATE invoices the handler also zips POD files and uploads the invoice document bundle.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.constants.Constants;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.concurrent.ContextAwareExecutor;
import com.dortavik.finance.concurrent.ContextAwareExecutorFactory;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.s3.IS3Service;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskHandler;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskService;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ConsignmentPodResponseDTO;
import com.dortavik.invoicing.entity.mongo.AnnexureAccumulationData;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mongo.AnnexureAccumulationDataRepository;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.invoicing.utils.MathUtils;
import com.dortavik.zoom.billing.dto.AnnexureDataRowDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("annexureAccumulationHandler")
@Slf4j
public class AnnexureAccumulationHandler implements ScheduleTaskHandler {

  /**
   * PRIME and GREEN use one id per batch because AsyncAnnexureFetcher's prime path sends only
   * componentIds.get(0).
   */
  private static final int PRIME_BATCH_SIZE = 1;
  private static final int ZOOM_BATCH_SIZE = 50;
  /**
   * Number of submitted futures allowed before accumulateCsvForComponents stops to wait on all of
   * them.
   */
  private static final int ALLOWED_THREAD_BATCH_SIZE = 10;
  /**
   * Invoices with more components than this still get the CSV uploaded, but they skip PDF
   * generation and the change to READY_FOR_APPROVAL.
   */
  private static final int MAXIMUM_PDF_GENERATION_SIZE = 1000;
  /**
   * Number of cnbook ids sent in each getConsignmentPod call.
   */
  private static final int BATCH_SIZE = 100;

  @Autowired
  private InvoiceService invoiceService;

  @Autowired
  private ContextAwareExecutorFactory executorFactory;

  @Autowired
  private PrimeBillingClient primeBillingClient;

  @Autowired
  private ScheduleTaskService scheduleTaskService;

  @Autowired
  private InvoiceUploadService invoiceUploadService;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  @Autowired
  private AnnexureAccumulationDataRepository annexureAccumulationDataRepository;

  @Autowired
  private InvoiceHelperService invoiceHelperService;

  @Autowired
  private CommonHelperService commonHelperService;

  @Autowired
  private IS3Service s3Service;

  @Override
  @Transactional
  public Response call() {
    // The business context is cleared first and set again below from the invoice's own service
    // type.
    UserContext.current().setBusinessContext(null);
    String taskId = (String) UserContext.current().getAttributes().get("taskId");
    log.info("Inside annexureAccumulationHandler, executing task {}", taskId);
    // The payload is the invoice number passed to getInvoiceByNumber.
    String payload = (String) UserContext.current().getAttributes().get("payload");

    Invoice invoice = invoiceService.getInvoiceByNumber(payload);
    if (invoice == null) {
      throw new InvoicingException("No invoice found for the given payload: " + payload);
    }
    // Statuses are compared by their order, so an invoice past ANNEXURE_UPLOADED is rejected,
    // while one at exactly that status is processed again.
    if (InvoiceStatus.ANNEXURE_UPLOADED.getOrder() < invoice.getInternalStatus().getOrder()) {
      throw new InvoicingException("Annexures already uploaded for the given payload: " + payload);
    }
    // Without an annexure code no CSV or PDF is built, but ZOOM_CORPORATE invoices still go
    // through the POD upload below.
    if (invoice.getAnnexureCode() != null) {

      UserContext.current()
          .setBusinessContext(CommonUtils.serviceTypeIntoBusinessContext(invoice.getServiceType()));
      List<String> componentIds = new ArrayList<>();
      String csv = "";
      switch (invoice.getServiceType()) {
        case PRIME:
        case GREEN:
          // PRIME and GREEN components are trips, so their ids are the trip ids from the invoice's
          // trip mappings; other service types reuse the invoice's component ids directly.
          List<InvoiceTripDetails> invoiceComponentMappings = (List<InvoiceTripDetails>) invoiceComponentService.getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.TRIP);
          componentIds = invoiceComponentMappings.stream().map(InvoiceTripDetails::getTripId)
              .collect(Collectors.toList());
          break;
        case ZOOM_CORPORATE:
        case ZOOM_FRANCHISE:
        case ZOOM_RETAIL:
          componentIds = invoiceComponentService.getComponentIdsByInvoiceId(invoice.getId());
          break;
      }
      csv = accumulateCsvForComponents(componentIds, invoice.getAnnexureCode(), taskId,
          (String) UserContext.current().getAttributes().get("milestone"),
          invoice.getServiceType(), invoice);

      // The CSV is uploaded only while the invoice has no annexure URL.
      if (StringUtils.isEmpty(invoice.getAnnexureUrl())) {
        invoiceUploadService.generateAnnexureCsvAndUpload(invoice, csv);
      }

      // For example, an invoice with 1,000 components gets the PDF and READY_FOR_APPROVAL, while
      // one with 1,001 keeps its status and gets only the CSV.
      if(componentIds.size() <= MAXIMUM_PDF_GENERATION_SIZE) {
        invoiceService.generateAnnexurePdfForInvoice(invoice, csv);
        // Change the internal status of the invoice to READY_FOR_APPROVAL
        invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.READY_FOR_APPROVAL);
        // Both the internal status and the invoice status are moved, with the current invoice
        // status passed as the from-value.
        invoiceHelperService.changeInvoiceStatusWithoutAuthorization(invoice, invoice.getStatus(), InvoiceStatus.READY_FOR_APPROVAL);
      }

      // Delete all the entries for the given invoice
      annexureAccumulationDataRepository.deleteAllByInvoiceNumber(invoice.getInvoiceNumber());
    }
    // This block runs for every ZOOM_CORPORATE invoice, whether or not it has an annexure code.
    if(ServiceType.ZOOM_CORPORATE.equals(invoice.getServiceType())) {
      List<ConsignmentPodResponseDTO> podResponseDTOS = Lists.newArrayList();
      List<String> cnbookIds = invoiceComponentService.getComponentIdsByInvoiceId(invoice.getId());
      // For example, 250 cnbook ids give three getConsignmentPod calls of 100, 100 and 50 ids.
      List<List<String>> batches = Lists.partition(cnbookIds, BATCH_SIZE);

      for (List<String> batch : batches) {
        Response<List<ConsignmentPodResponseDTO>> consignmentPodResponse =  zoomBillingClient.getConsignmentPod(invoice.getServiceType(),
            batch);
        // Any failed batch aborts the whole task, so a partial set of POD details is never zipped.
        if (consignmentPodResponse == null || consignmentPodResponse.getResponse() == null || StringUtils.isNotEmpty(consignmentPodResponse.getErrorMessage())) {
          throw new InvoicingException("Failed to fetch pod details for cnbooks.");
        }

        podResponseDTOS.addAll(consignmentPodResponse.getResponse());
      }
      Map<String, String> fileNameVsS3Key = Maps.newHashMap();
      for (ConsignmentPodResponseDTO podDetails : podResponseDTOS) {
        String currentFileName = CommonUtils.getFileNameFromS3Url(podDetails.getPodUrl());
        log.info("Fetching pod for {}", podDetails.getCnote());
        // Zip entry names are the cnote joined by a hyphen to the file name taken from the POD
        // URL, mapped to the S3 key; if two entries share a name, only the last key put is kept.
        fileNameVsS3Key.put(Joiner.on("-").join(podDetails.getCnote(), currentFileName), podDetails.getPodKey());
      }

      // The flag tells uploadZippedInvoiceDocuments whether a POD.zip was uploaded for this
      // invoice.
      boolean uploadPod = MapUtils.isNotEmpty(fileNameVsS3Key);
      if(uploadPod) {
        byte[] zippedExport = commonHelperService.getZippedExport(fileNameVsS3Key);
        // POD.zip is uploaded under invoicing/<invoiceNumber>/.
        String zippedUrl = commonHelperService.uploadFile("POD.zip", String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber()), zippedExport);
        log.info("Zipped PODs uploaded for {}, url : {}", invoice.getInvoiceNumber(), zippedUrl);
        log.info("Uploading zipped invoice documents");
      }
      invoiceUploadService.uploadZippedInvoiceDocuments(invoice, uploadPod);
    }
    log.info("Leaving annexureAccumulationHandler Finished executing task {}", taskId);
    return new Response();
  }

  /**
   * Fetches a data row for every component id and stores it, then checks that the stored count
   * matches the id count, and returns the header followed by all stored rows.
   */
  private String accumulateCsvForComponents(List<String> componentIds, String annexureCode,
      String taskId, String taskMilestone, ServiceType serviceType, Invoice invoice) {
    // Headers come from the billing client that matches the service type; a type outside both
    // groups leaves them as an empty string, which passes the null check.
    String headers = "";
    switch (serviceType) {
      case PRIME:
      case GREEN:
        headers =
            primeBillingClient.getHeaderRow(serviceType.name(), annexureCode).getResponse();
        break;
      case ZOOM_CORPORATE:
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
        headers =
            zoomBillingClient.getHeaderRow(serviceType.name(), annexureCode).getResponse();
        break;
    }

    if (headers == null) {
      throw new InvoicingException("Cannot proceed with null headers for the CSV file");
    }

    // Counts futures submitted but not yet waited on, not component ids.
    int currentBatchSize = 0;
    Map<String, Future<Response>> componentIdToFutureMap = new HashMap<>();
    List<String> batchComponentIdList = new ArrayList<>();

    // For example, with 120 ZOOM ids the batches close at the 50th, 100th and 120th id, giving
    // three futures that are awaited after the loop. With 25 PRIME trips, each trip is its own
    // batch, and waits happen after the 10th and 20th future, with the last five awaited after the
    // loop.
    int batchSize = getBatchSize(invoice.getServiceType());

    // Start fetching the data for each componentId
    for (int i = 0; i < componentIds.size(); i++) {
      String componentId = componentIds.get(i);

      if (batchComponentIdList.size() == 0) {
        batchComponentIdList = new ArrayList<>();
      }
      batchComponentIdList.add(componentId);
      // A batch closes when it reaches batchSize or at the last id, so the final batch may be
      // shorter.
      if (batchComponentIdList.size() == batchSize || i == componentIds.size() - 1) {
        // Drop the ids whose data row is already fetched by our service, and fetch the rest.
        batchComponentIdList.removeIf(batchComponentId -> annexureAccumulationDataRepository
            .findByInvoiceNumberAndComponentId(invoice.getInvoiceNumber(), batchComponentId) != null);
        // When every id in a batch already has a stored row, nothing is submitted and the
        // in-flight count stays the same.
        if (!batchComponentIdList.isEmpty()) {
          ContextAwareExecutor contextAwareExecutor = executorFactory
              .getExecutor(this.getClass().getName());
          // The fetcher keeps this batch list, and the loop then starts a new list instead of
          // clearing this one, so the submitted ids are not changed afterwards.
          AsyncAnnexureFetcher asyncAnnexureFetcher = new AsyncAnnexureFetcher(zoomBillingClient,
              primeBillingClient, invoiceComponentService, batchComponentIdList, invoice);
          // Futures are keyed by the batch's last id. For PRIME that is the trip whose row gets
          // stored; for ZOOM types it appears only in error messages, because rows are keyed by
          // the cnBookIds in the response.
          componentIdToFutureMap
              .put(componentId, contextAwareExecutor.submit(asyncAnnexureFetcher));
          currentBatchSize++;
        }
        batchComponentIdList = new ArrayList<>();

        // Waiting here caps the futures this method has outstanding at ALLOWED_THREAD_BATCH_SIZE.
        if (currentBatchSize == ALLOWED_THREAD_BATCH_SIZE) {
          // Listen now for the results
          currentBatchSize = 0;
          componentIdToFutureMap
              .forEach((componentKey, future) -> fetchResult(componentKey, future, invoice));
          componentIdToFutureMap = new HashMap<>();
        }
      }
    }

    // Waits on the futures left over after the last full group of ten.
    componentIdToFutureMap
        .forEach((componentKey, future) -> fetchResult(componentKey, future, invoice));

    // Checking whether we got all the component ids in our db or not
    // If everything is consistent, these two count value should be equal
    Long countOfAnnexureAccumulationData = annexureAccumulationDataRepository
        .countByInvoiceNumber(invoice.getInvoiceNumber());
    // Any mismatch, such as the billing service returning fewer rows than were requested, fails
    // the task before any CSV is built.
    if (!Long.valueOf(componentIds.size()).equals(countOfAnnexureAccumulationData)) {
      throw new InvoicingException(
          "countOfAnnexureAccumulationData (" + countOfAnnexureAccumulationData
              + ") != size of component Ids (" + componentIds.size() + ") for invoice number : "
              + invoice.getInvoiceNumber());
    }

    // Rows are appended directly after the header with no separator added here, so any line breaks
    // must already be part of the header and row strings.
    StringBuilder csv = new StringBuilder(headers);

    // Create the CSV by paging
    int pageNumber = 0;
    // Reads pages of DEFAULT_PAGE_SIZE until an empty page comes back; rows follow whatever order
    // the repository query returns.
    while (true) {
      List<AnnexureAccumulationData> annexureAccumulationData = annexureAccumulationDataRepository
          .findByInvoiceNumber(invoice.getInvoiceNumber(), new PageRequest(pageNumber, Constants.DEFAULT_PAGE_SIZE));
      if (CollectionUtils.isEmpty(annexureAccumulationData)) {
        break;
      }
      annexureAccumulationData.forEach(data -> csv.append(data.getDataRow()));
      pageNumber++;
    }
    return csv.toString();
  }

  /**
   * Types outside both groups fall back to the PRIME size of 1.
   */
  private int getBatchSize(ServiceType serviceType) {
    switch (serviceType) {
      case PRIME:
      case GREEN:
        return PRIME_BATCH_SIZE;
      case ZOOM_CORPORATE:
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
        return ZOOM_BATCH_SIZE;
    }
    return PRIME_BATCH_SIZE;
  }

  /**
   * Blocks on the future and persists its rows. componentId is the component that keyed the
   * future.
   */
  private void fetchResult(String componentId, Future<Response> future, Invoice invoice) {
    try {
      // get() blocks until the fetch finishes, and a failure inside the task surfaces here as an
      // ExecutionException.
      Response response = future.get();
      // A response carrying an app error code or an error message counts as a failure even though
      // the call returned normally.
      if (response.getAppErrorCode() != null || StringUtils
          .isNotEmpty(response.getErrorMessage())) {
        throw new InvoicingException(
            "Error getting csv for componentId: " + componentId + ", and annexureCode: " + invoice
                .getAnnexureCode() + ", error: " + response.getErrorMessage());
      }
      switch (invoice.getServiceType()) {
        case PRIME:
        case GREEN:
          AnnexureAccumulationData annexureAccumulationData = new AnnexureAccumulationData();
          annexureAccumulationData.setComponentId(componentId);
          // PRIME and GREEN responses hold a single CSV row string for the batch's one trip.
          annexureAccumulationData.setDataRow((String) response.getResponse());
          annexureAccumulationData.setInvoiceNumber(invoice.getInvoiceNumber());
          annexureAccumulationDataRepository.save(annexureAccumulationData);
          break;
        case ZOOM_CORPORATE:
        case ZOOM_FRANCHISE:
        case ZOOM_RETAIL:
          // ZOOM responses map each cnBookId to its row, so one future can yield many rows, which
          // are saved in one call.
          Map<Long, String> cnBookIdToAnnexureRowMap = (Map<Long, String>) response.getResponse();
          List<AnnexureAccumulationData> annexureAccumulationDataList = new ArrayList<>();
          for (Long cnBookId : cnBookIdToAnnexureRowMap.keySet()) {
            AnnexureAccumulationData data = new AnnexureAccumulationData();
            data.setComponentId(String.valueOf(cnBookId));
            data.setDataRow(cnBookIdToAnnexureRowMap.get(cnBookId));
            data.setInvoiceNumber(invoice.getInvoiceNumber());
            annexureAccumulationDataList.add(data);
          }
          annexureAccumulationDataRepository.saveAll(annexureAccumulationDataList);
          break;
      }


    } catch (Exception e) {
      // Every failure here, including the error-response case above, is logged and rethrown as an
      // InvoicingException carrying the full stack trace, which stops the CSV build.
      log.error("Error : {}", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException(
          "Error getting csv for componentId: " + componentId + ", and annexureCode: " + invoice
              .getAnnexureCode() + ", Exception : " + ExceptionUtils.getFullStackTrace(e));
    }
  }

  /**
   * Returns invoicing/<invoiceNumber>/pod, beside the invoicing/<invoiceNumber>/ folder where
   * call() puts POD.zip.
   */
  public String getPodFilesPath(String invoiceNumber) {
    return String.format("%s/%s/%s", "invoicing", invoiceNumber,
        "pod");
  }

  /**
   * A asynchronous task for fetching annexureCSV
   */
  @AllArgsConstructor
  public static class AsyncAnnexureFetcher implements Callable<Response> {

    private ZoomBillingClient zoomBillingClient;
    private PrimeBillingClient primeBillingClient;
    private InvoiceComponentService invoiceComponentService;
    private List<String> componentIds;
    private Invoice invoice;

    /**
     * Runs on the executor and only returns the billing response; storing the rows is left to
     * fetchResult.
     */
    public Response call() {
      switch (invoice.getServiceType()) {
        case PRIME:
        case GREEN:
          log.info(
              "Submitting async task for hitting prime billing to get CSV for annexure, given tripId: {}, annexureCode: {}",
              componentIds.get(0), invoice.getAnnexureCode());
          // Only the first id is sent, which is why PRIME batches hold one id.
          return primeBillingClient
              .getAnnexureDataRow(invoice.getServiceType().name(), invoice.getAnnexureCode(),
                  componentIds.get(0));
        case ZOOM_CORPORATE:
        case ZOOM_FRANCHISE:
        case ZOOM_RETAIL:
          log.info(
              "Submitting async task for hitting zoom billing to get CSV for annexure, given cnBookId: {}, annexureCode: {}",
              componentIds, invoice.getAnnexureCode());
          List<AnnexureDataRowDTO> annexureDataRowDTOS = new ArrayList<>();
          // Consignment details are loaded for the batch's ids, and each one becomes a request
          // carrying the annexure code, its cnBookId and that consignment's invoice amounts.
          List<InvoiceConsignmentDetails> invoiceConsignmentDetails = (List<InvoiceConsignmentDetails>) invoiceComponentService.getByInvoiceIdAndComponentIds(invoice.getId(), componentIds);
          invoiceConsignmentDetails.forEach(details -> annexureDataRowDTOS.add(
              AnnexureDataRowDTO.builder()
              .annexureCode(invoice.getAnnexureCode())
              .cnBookId(Long.valueOf(details.getCnBookId()))
              .invoicingFieldsInAnnexure(getInvoiceAnnexureFieldsMap(details, invoice))
              .build()));
          return zoomBillingClient
              .getAnnexureDataRows(invoice.getServiceType().name(), annexureDataRowDTOS);
      }
      // Service types outside both groups get an empty Response.
      return new Response();
    }

    /**
     * Builds the invoice-side fields sent with each annexure row request. For example, a
     * consignment base of 1000 with a computed GST of 180 gives preTaxAmount 1000, gst 180 and
     * postTaxAmount 1180.
     */
    private Map<String, String> getInvoiceAnnexureFieldsMap(InvoiceConsignmentDetails invoiceConsignmentDetails, Invoice invoice) {
      // GST is worked out by MathUtils from the invoice base amount, this consignment's base
      // amount and the invoice's IGST, CGST, UGST and SGST values.
      BigDecimal gstAmount = MathUtils.calculateGstOnComponents(
          invoice.getBaseAmount(),
          invoiceConsignmentDetails.getBaseAmount(),
          invoice.getIgst(),
          invoice.getCgst() ,
          invoice.getUgst(),
          invoice.getSgst());

      Map<String, String> filledInInvoicingFields = new HashMap<>();
      filledInInvoicingFields.put("preTaxAmount", invoiceConsignmentDetails.getBaseAmount().toString());
      filledInInvoicingFields.put("invoiceNumber", invoice.getInvoiceNumber());
      filledInInvoicingFields.put("gst", gstAmount.toString());
      filledInInvoicingFields.put("postTaxAmount", invoiceConsignmentDetails.getBaseAmount().add(gstAmount).toString());
      return filledInInvoicingFields;
    }
  }
}
