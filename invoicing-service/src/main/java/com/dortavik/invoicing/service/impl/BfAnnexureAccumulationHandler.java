/*
 * Builds the CSV and PDF annexure for one franchise invoice as a scheduled task, then marks the
 * invoice approved. call() reads the invoice number and task id from the UserContext attributes
 * and checks the invoice. It computes per-consignment amount fields, and
 * accumulateCsvForComponents fetches one CSV row per consignment in parallel through
 * AsyncAnnexureFetcher. Each finished row is saved as a JSON milestone on the task, so a rerun
 * that receives that milestone skips rows it already has. The header row and the rows are joined
 * in consignment order before upload and PDF generation.
 */
package com.dortavik.invoicing.service.impl;

import com.google.gson.Gson;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.concurrent.ContextAwareExecutor;
import com.dortavik.finance.concurrent.ContextAwareExecutorFactory;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskHandler;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskService;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.exceptions.InvoicingException;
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
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("bfAnnexureAccumulationHandler")
public class BfAnnexureAccumulationHandler implements ScheduleTaskHandler {

  private static final Logger log = LoggerFactory.getLogger(
      BfAnnexureAccumulationHandler.class);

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
  private InvoiceHelperService invoiceHelperService;


  @Override
  @Transactional
  public Response call() {
    // The business context is cleared first so the invoice lookup is not limited by a context left
    // over from an earlier task on this thread; it is set from the invoice's service type only
    // once the checks pass.
    UserContext.current().setBusinessContext(null);
    String taskId = (String) UserContext.current().getAttributes().get("taskId");
    log.info("Inside annexureAccumulationHandler, executing task {}", taskId);
    String payload = (String) UserContext.current().getAttributes().get("payload");
    Invoice invoice = invoiceService.getInvoiceByNumber(payload);
    if (invoice == null) {
      throw new InvoicingException("No invoice found for the given payload: " + payload);
    }
    // The emptiness check rejects an invoice whose annexure was already uploaded; an empty URL
    // passes it, and the CSV is then uploaded below.
    if(StringUtils.isNotEmpty(invoice.getAnnexureUrl())) {
      throw new InvoicingException("Annexures already uploaded for the given payload: " + payload);
    }
    // Only ZOOM_FRANCHISE invoices pass, so from this entry point the CSV code below always takes
    // the zoom billing branches.
    if (!(ServiceType.ZOOM_FRANCHISE).equals(invoice.getServiceType())) {
      throw new InvoicingException(
          "Bf Accumulation handler is only for Franchise Service Type, Invoice No: " + invoice
              .getInvoiceNumber());
    }
    // With no annexure code there is nothing to build; the CSV and PDF steps are skipped, but the
    // invoice is still approved below.
    if (invoice.getAnnexureCode() != null) {
      UserContext.current().setBusinessContext(
          CommonUtils.serviceTypeIntoBusinessContext(invoice.getServiceType()));

        List<String> componentIds = new ArrayList<>();
        String csv = "";
        Map<String, Map<String, String>> componentidToInvoicingFieldsMap = new HashMap<>();

          // Consignment components are keyed by cnBookId, which becomes the component id used for
          // fetching rows, for the milestone map and for CSV order.
          List<InvoiceConsignmentDetails> invoiceConsignmentDetails =
              (List<InvoiceConsignmentDetails>) invoiceComponentService
                  .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.CONSIGNMENT);
          componentIds = invoiceConsignmentDetails.stream().map(InvoiceConsignmentDetails::getCnBookId).collect(
              Collectors.toList());
          componentidToInvoicingFieldsMap = getComponentIdToAnnexureFieldsMap(invoiceConsignmentDetails, invoice);

        csv = accumulateCsvForComponents(componentIds, invoice.getAnnexureCode(), taskId,
            (String) UserContext.current().getAttributes().get("milestone"), invoice.getServiceType(), componentidToInvoicingFieldsMap);
        if(StringUtils.isEmpty(invoice.getAnnexureUrl()))
          invoiceUploadService.generateAnnexureCsvAndUpload(invoice, csv);
        // The PDF is built from the same CSV text that was uploaded, so both carry the same rows.
        invoiceService.generateAnnexurePdfForInvoice(invoice, csv);
    }
    // Approval runs last, after every row is fetched and the annexure is stored; any exception
    // above leaves the status unchanged.
    invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.APPROVED);
    invoiceHelperService.changeInvoiceStatusWithoutAuthorization(invoice,invoice.getStatus(), InvoiceStatus.APPROVED);
    log.info("Leaving annexureAccumulationHandler Finished executing task {}", taskId);
    return new Response();
  }

  /**
   * Returns, for each cnBookId, the invoicing fields passed to billing to fill in that
   * consignment's row. For example, a consignment base of 100.00 with a computed GST of 18.00
   * gives preTaxAmount 100.00, gst 18.00 and postTaxAmount 118.00. A repeated cnBookId keeps only
   * the last consignment's fields.
   */
  private Map<String, Map<String,String>> getComponentIdToAnnexureFieldsMap(List<InvoiceConsignmentDetails> invoiceConsignmentDetailsList, Invoice invoice){
    Map<String, Map<String, String >> componentidToInvoicingFieldsMap = new HashMap<>();
    for(InvoiceConsignmentDetails invoiceConsignmentDetails : invoiceConsignmentDetailsList) {
      // GST per consignment comes from MathUtils, using the invoice base amount, the consignment
      // base amount and the invoice's IGST, CGST, UGST and SGST values.
      BigDecimal gstAmount = MathUtils.calculateGstOnComponents(invoice.getBaseAmount(),invoiceConsignmentDetails.getBaseAmount(),
          invoice.getIgst(), invoice.getCgst(), invoice.getUgst(), invoice.getSgst());
      Map< String, String> filledInInvoicingFields = new HashMap<>();
      filledInInvoicingFields.put("preTaxAmount", invoiceConsignmentDetails.getBaseAmount().toString());
      filledInInvoicingFields.put("invoiceNumber", invoice.getInvoiceNumber());
      filledInInvoicingFields.put("gst", gstAmount.toString());
      filledInInvoicingFields.put("postTaxAmount", invoiceConsignmentDetails.getBaseAmount().add(gstAmount).toString());
      componentidToInvoicingFieldsMap.put(invoiceConsignmentDetails.getCnBookId(), filledInInvoicingFields);
    }
    return componentidToInvoicingFieldsMap;
  }

  private String accumulateCsvForComponents(List<String> componentIds, String annexureCode,
      String taskId, String taskMilestone, ServiceType serviceType, Map<String, Map<String, String>> componentidToInvoicingFieldsMap) {
    // A service type outside both groups leaves headers as the empty string rather than null, so
    // it is not caught by the null check below.
    String headers = "";
    switch (serviceType) {
      case PRIME:
      case GREEN:
        headers = primeBillingClient.getHeaderRow(serviceType.name(), annexureCode).getResponse();
        break;
      case ZOOM_CORPORATE:
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
        headers = zoomBillingClient.getHeaderRow(serviceType.name(), annexureCode).getResponse();
        break;
    }
    if (headers == null) {
      throw new InvoicingException("Cannot proceed with null headers for the CSV file");
    }
    // The milestone holds a JSON map from component id to its CSV row, saved by earlier runs;
    // those ids are skipped so a retried task fetches only the missing rows. A null or empty
    // milestone makes Gson return null, so it starts from an empty map.
    Map<String, String> savedMilestone = new Gson().fromJson(taskMilestone, HashMap.class);
    Map<String, String> componentIdToCsvMap =
        savedMilestone != null ? savedMilestone : new HashMap<>();
    Map<String, Future<Response>> componentIdToFutureMap = new HashMap<>();

    // Every row still missing is submitted before any result is awaited, so the remote calls
    // overlap; the executor is looked up by this class's name for each component.
    componentIds.forEach(t -> {
      if (!componentIdToCsvMap.containsKey(t)) {
        ContextAwareExecutor contextAwareExecutor =
            executorFactory.getExecutor(this.getClass().getName());
        AsyncAnnexureFetcher asyncAnnexureFetcher = new AsyncAnnexureFetcher(zoomBillingClient,
            primeBillingClient, t, annexureCode, serviceType, componentidToInvoicingFieldsMap.get(t));
        componentIdToFutureMap.put(t, contextAwareExecutor.submit(asyncAnnexureFetcher));
      }
    });

    // Results are awaited in componentIds order, and get() blocks until that component's call
    // ends. The first failure stops the loop, so rows already saved stay in the milestone for the
    // next run.
    componentIds.forEach(t -> {
      if (!componentIdToCsvMap.containsKey(t)) {
        try {
          Response<String> response = componentIdToFutureMap.get(t).get();
          if (response.getAppErrorCode() != null
              || StringUtils.isNotEmpty(response.getErrorMessage())) {
            throw new InvoicingException(
                "Error getting csv for componentId: " + t + ", and annexureCode: " + annexureCode
                    + ", error: " + response.getErrorMessage());
          }
          componentIdToCsvMap.put(t, response.getResponse());
          // The whole map, including rows taken from the saved milestone, is rewritten after each
          // row, so progress survives a failure partway through.
          scheduleTaskService
              .markMilestone(taskId, new Gson().toJson(componentIdToCsvMap));
        } catch (Exception e) {
          // This catch also wraps the InvoicingException thrown just above, and execution failures
          // from the future; the full stack trace is logged before a new exception naming the
          // component and annexure code is thrown.
          log.error("Error : {}", ExceptionUtils.getFullStackTrace(e));
          throw new InvoicingException(
              "Error getting csv for componentId: " + t + ", and annexureCode: " + annexureCode);
        }
      }
    });
    StringBuilder csv = new StringBuilder(headers);
    // Rows are appended straight after the header in componentIds order, with no separator added
    // here. A component id that appears twice is appended twice.
    componentIds.forEach(t -> csv.append(componentIdToCsvMap.get(t)));
    return csv.toString();
  }

  /**
   * Fetches the CSV row for one component from the billing client that matches the service type.
   * The zoom branch sends the precomputed invoicing fields with the request. A component id that
   * is not numeric makes Long.valueOf throw, and that failure surfaces through the future's get().
   */
  @AllArgsConstructor
  public static class AsyncAnnexureFetcher implements Callable<Response> {

    private ZoomBillingClient zoomBillingClient;
    private PrimeBillingClient primeBillingClient;
    private String componentId;
    private String annexureCode;
    private ServiceType serviceType;
    private Map<String, String> invoicingFieldsInAnnexure ;

    @Override
    public Response call() {
      switch (serviceType) {
        case PRIME:
        case GREEN:
          log.info(
              "Submitting async task for hitting prime billing to get CSV for annexure, given tripId: {}, annexureCode: {}",
              componentId, annexureCode);
          return primeBillingClient
              .getAnnexureDataRow(serviceType.name(), annexureCode, componentId);
        case ZOOM_CORPORATE:
        case ZOOM_FRANCHISE:
        case ZOOM_RETAIL:
          log.info(
              "Submitting async task for hitting zoom billing to get CSV for annexure, given cnBookId: {}, annexureCode: {}",
              componentId, annexureCode);
          return zoomBillingClient
              .getAnnexureDataRow(serviceType.name(), AnnexureDataRowDTO.builder()
                      .annexureCode(annexureCode).cnBookId(Long.valueOf(componentId))
                      .invoicingFieldsInAnnexure(invoicingFieldsInAnnexure).build());
      }
      // Service types outside both groups get an empty Response, which passes the error checks in
      // accumulateCsvForComponents.
      return new Response();
    }
  }
}
