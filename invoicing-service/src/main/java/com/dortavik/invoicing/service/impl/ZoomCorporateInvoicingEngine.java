/*
 * Runs one asynchronous corporate invoicing task and estimates how many invoices a set of such
 * tasks would produce. generateInvoice marks the parent task running, sets the business context
 * from the task's service type and hands the task's unbilled consignments to _doGenerateInvoice.
 * That method drops consignments that are already invoiced, then calls processInvoice for GST
 * lookup and validation and populateInvoiceDetails for amount checks. The invoice is then
 * persisted, communicated and uploaded through the helper and upload services. Afterwards the
 * subtask is saved as completed and reported to its parent, and its consignment book locks in
 * Mongo are removed. getInvoiceCountMap groups consignments by state and client address according
 * to each client's GST applicability, and split invoicing is a no-op.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.dtos.ClientBillingDTO;
import com.dortavik.invoicing.dtos.SplitRequestDTO;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.BaseAsyncInvoicingEngine;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.GSTService;
import com.dortavik.invoicing.service.InvoiceConsignmentDetailsService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceNotificationService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

/**
 * Engine registered under an explicit bean name and typed to corporate invoicing tasks with split
 * requests; it keeps no state of its own beyond injected services.
 */
@Slf4j
@Service("zoomCorporateInvoicingEngine")
public class ZoomCorporateInvoicingEngine implements
        BaseAsyncInvoicingEngine<ZoomCorporateInvoicingTask, SplitRequestDTO> {

  @Autowired
  private InvoiceNotificationService invoiceNotificationService;

  @Autowired
  private ClientService clientService;

  @Autowired
  private InvoiceConsignmentDetailsService invoiceConsignmentDetailsService;

  @Autowired
  private InvoiceHelperService invoiceHelperService;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Autowired
  private GSTService gstService;

  @Autowired
  private InvoiceUploadService invoiceUploadService;

  @Autowired
  private InvoiceCreationTaskService invoiceCreationTaskService;

  /**
   * Used only in generateInvoice to delete the per-consignment lock documents once the task ends.
   */
  @Autowired
  private MongoRepoHelper mongoRepoHelper;

  /**
   * Any exception from marking the parent running, resolving the service type or saving the task
   * propagates to the caller after the locks are released; invoice creation errors do not, because
   * _doGenerateInvoice catches them.
   */
  @Override
  public void generateInvoice(ZoomCorporateInvoicingTask invoiceTask) {
    // Times the whole run so the total can be stored on the task document before it is saved.
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();

    //saves the start time
    invoiceTask.setStartTimeMillis(DateTime.now().getMillis());
    List<UnbilledConsignmentDTO> unbilledConsignmentDTOS =
            invoiceTask.getUnbilledConsignments();
    try {
      //marks the parent as running
      ParentInvoicingTask parentInvoicingTask =
              invoiceCreationTaskService.markAsRunning(invoiceTask.getParentTaskId());

      ServiceType serviceType = CommonUtils.getServiceType(invoiceTask.getServiceType());
      // Sets the business context on the current user context before any service call, so later
      // lookups run under the task's service type.
      UserContext.current().setBusinessContext(CommonUtils.serviceTypeIntoBusinessContext(serviceType));

      log.info("Invoicing task starting for client: {}, No. of consignments to be billed : {}",
              invoiceTask.getClientCode(), unbilledConsignmentDTOS.size());

      // Both BULK and AUTO parent sources count as bulk, which switches duplicate handling in
      // _doGenerateInvoice from skip-all to filter-out.
      boolean bulkRequest = InvoiceCreationSource.BULK.equals(
              parentInvoicingTask.getSource()) || InvoiceCreationSource.AUTO.equals(parentInvoicingTask.getSource())?
              true : false;

      _doGenerateInvoice(
              invoiceTask.getClientCode(), unbilledConsignmentDTOS,
              invoiceTask.getCustomState(), serviceType, invoiceTask.getFrom(),
              invoiceTask.getTo(), invoiceTask.getClientState(), invoiceTask.getDortavikState(),
              invoiceTask.getClientAddressHash(), bulkRequest);

      stopWatch.stop();
      //update the mongo document after invoicing completes
      invoiceTask.setTotalTimeMillis(stopWatch.getTotalTimeMillis());
      // The task is marked COMPLETED even when _doGenerateInvoice caught a failure or returned
      // early, because those outcomes are not passed back here.
      invoiceTask.setInvoiceCreationTaskStatus(InvoiceCreationTaskStatus.COMPLETED);
      invoiceTask.setUpdatedAt(DateTime.now().getMillis());
      // Persists the updated task document with its timing and status before the parent is told
      // this subtask finished.
      invoiceCreationTaskService.create(invoiceTask);
      //marks this subtask as completed on the parent task
      invoiceCreationTaskService.markAsCompleted(parentInvoicingTask,invoiceTask.getId());
    } finally {
      List<String> lockIds = new ArrayList<>();
      // Lock ids are derived from every consignment originally on the task, including those later
      // filtered out as already invoiced.
      unbilledConsignmentDTOS.forEach(ubcd -> {lockIds.add(MongoRepoHelper.getCnBookLockId(ubcd));});
      // This runs in finally, so the locks are released also when an earlier step throws.
      mongoRepoHelper.deleteByIdIn(lockIds);
    }
  }

  /**
   * Builds at most one invoice for the whole consignment list and records the outcome, either the
   * upload result or a stack trace, keyed by the consignment id list, for the internal email.
   */
  private void _doGenerateInvoice(String clientCode, List<UnbilledConsignmentDTO> unbilledConsignments,
                                  String customState, ServiceType serviceType, Long fromDate, Long toDate, String clientState, String dortavikState, String clientAddressHash, boolean bulkRequest) {
    List<String> cnBookIds = unbilledConsignments.stream()
            .map(UnbilledConsignmentDTO::getCnBookId)
            .collect(Collectors.toList());
    // Holds a single entry, keyed by cnBookIds.toString(); in the bulk case the key reflects the
    // list after filtering.
    Map<String, String> successAndFailures = Maps.newHashMap();
    // Read here only for the log line; the invoice path works from the address and GST details
    // instead.
    GstApplicability gstApplicability = clientService.getGstApplicability(clientCode);

    try {
      log.info("Address hash to fetch {}", clientAddressHash);
      // Fetched before the duplicate check, so a failing address lookup is caught below and
      // reported as a failure.
      ClientDTO.ClientAddressDTO clientAddress = clientService.getClientAddress(clientAddressHash);
      //if not bulk request and invoice already exists for consignment then no need to create invoice
      if (!bulkRequest && invoiceConsignmentDetailsService.invoiceExistsForConsignments(cnBookIds)) {
        log.info("Invoice already exists for client {} and consignments {}", clientCode, cnBookIds.toString());
        // Returning here skips the internal email, so nothing is sent for a non-bulk task whose
        // consignments are already invoiced.
        return;
      }
      //if bulk request remove the cn book ids for which invoice is created already
      if(bulkRequest) {
        log.info("For bulk request, cleaning cnbook ids for which invoice is created already, current size of cnBookIds {}",cnBookIds.size());
        // This filters cnBookIds in place; unbilledConsignments is then narrowed to the remaining
        // ids, so the invoice amount and consignment linking skip already-invoiced consignments.
        invoiceConsignmentDetailsService.removeInvoicedCnBookIds(cnBookIds);
        // If every consignment was already invoiced, this list becomes empty and
        // populateInvoiceDetails throws, which the catch below records as a failure.
        unbilledConsignments = unbilledConsignments.stream()
                .filter(ubc -> cnBookIds.contains(ubc.getCnBookId()))
                .collect(Collectors.toList());
        log.info("New size of cnBookIds after cleaning {}",cnBookIds.size());
      }
      log.info("Trying to generate invoice for client {} : {} for dortavik state {} and client state {} for consignments {}", clientCode, gstApplicability, dortavikState, clientState, cnBookIds);
      // GST validity is computed from the fetched client address and passed down to
      // validateGstDetails.
      successAndFailures.put(cnBookIds.toString(),
              processInvoice(clientCode, clientState, clientAddress, dortavikState, unbilledConsignments,
                      clientService.isGstValid(clientAddress), serviceType, fromDate, toDate));
    } catch (Exception e) {
      log.error("Invoice creation failed for client {}, dortavik state {}, client state {} and CNBook Ids {}. Error : {}",
              clientCode, dortavikState, clientState, cnBookIds, ExceptionUtils.getFullStackTrace(e));
      // Any exception, including the amount checks below, is turned into a full stack trace string
      // so the email still goes out.
      successAndFailures.put(cnBookIds.toString(), ExceptionUtils.getFullStackTrace(e));
    }
    invoiceNotificationService.sendInvoiceCreationInternalEmail(clientCode, successAndFailures.toString());
  }

  /**
   * Resolves GST details for the state pair and the client's GSTIN and PAN, validates them, then
   * builds, persists and uploads the invoice; the upload result string becomes the success entry.
   */
  private String processInvoice(String clientCode, String clientState, ClientDTO.ClientAddressDTO clientAddress, String dortavikState,
                                List<UnbilledConsignmentDTO> unbilledConsignmentDTOS, boolean isGstValid, ServiceType serviceType,
                                Long fromDate, Long toDate) {
    GstDetailsDTO gstDetailsDTO = gstService.getGstDetails(dortavikState, clientState, clientAddress.getGstin(),clientAddress.getPan());
    invoiceUtils.validateGstDetails(gstDetailsDTO, isGstValid);

    Invoice invoice =
            populateInvoiceDetails(clientCode, dortavikState, clientState, clientAddress, gstDetailsDTO, unbilledConsignmentDTOS, serviceType, fromDate, toDate);
    log.info("Created invoice with no. : {}", invoice.getInvoiceNumber());

    // The returned invoice replaces the local one, so the upload works on the instance produced
    // after the consignments are linked and communicated.
    invoice = invoiceHelperService.createAndCommunicateForConsignments(invoice, unbilledConsignmentDTOS);
    return invoiceUploadService.generateInvoiceAndUpload(invoice);
  }

  /**
   * Sums the pre-tax amounts of the consignments into one base amount and fills invoice fields
   * from the client's billing details for the given address.
   */
  private Invoice populateInvoiceDetails(String clientCode, String dortavikState, String clientState, ClientDTO.ClientAddressDTO clientAddress,
                                         GstDetailsDTO gstDetailsDTO, List<UnbilledConsignmentDTO> unbilledConsignmentDTOS, ServiceType serviceType, Long fromDate, Long toDate) {

    if (CollectionUtils.isEmpty(unbilledConsignmentDTOS)) {
      throw new InvoicingException("No consignments to generate invoice.");
    }

    // The sum is kept unrounded; rounding is used only for the zero check below.
    BigDecimal baseInvoiceAmount = BigDecimal.ZERO;

    for (UnbilledConsignmentDTO unbilledConsignmentDTO : unbilledConsignmentDTOS) {
      baseInvoiceAmount = baseInvoiceAmount.add(unbilledConsignmentDTO.getPreTaxAmount());
    }

    // Zero is judged after rounding to two places, so 0.002 plus 0.001 gives 0.003, which rounds
    // to 0.00 and is rejected here; a small negative such as -0.004 also lands here rather than on
    // the negative check.
    if (BigDecimal.ZERO.compareTo(baseInvoiceAmount.setScale(2, RoundingMode.HALF_UP)) == 0) {
      throw new InvoicingException("Base Invoice amount cannot be 0.");
    }

    // Compared unrounded, so -5.00 passes the zero check above and fails here.
    if (BigDecimal.ZERO.compareTo(baseInvoiceAmount) > 0) {
      throw new InvoicingException("Base Invoice amount cannot be negative.");
    }

    ClientBillingDTO clientBillingDTO = clientService.getClientBillingDetails(clientCode,clientAddress);
    return invoiceUtils.populateInvoice(clientBillingDTO, gstDetailsDTO, clientAddress, dortavikState, clientState, baseInvoiceAmount, serviceType, fromDate, toDate);
  }

  /**
   * Returns client code to invoice count across the given tasks; an empty task list yields an
   * empty map.
   */
  @Override
  public Map<String, Integer> getInvoiceCountMap(
          List<ZoomCorporateInvoicingTask> invoiceTasks) {

    Map<String, Integer> clientVsInvoiceCount = Maps.newHashMap();

    for(ZoomCorporateInvoicingTask zoomCorporateInvoicingTask : invoiceTasks){
      // If two tasks share a client code, their counts are added together.
      clientVsInvoiceCount.merge(zoomCorporateInvoicingTask.getClientCode(),getInvoicesCount(zoomCorporateInvoicingTask.getClientCode(),
          zoomCorporateInvoicingTask.getUnbilledConsignments()), Integer::sum);
    }
    return clientVsInvoiceCount;
  }

  /**
   * Accepts the call and does nothing, so callers get no split invoices for this task type.
   */
  @Override
  public void generateSplitInvoice(ZoomCorporateInvoicingTask invoiceTask, List<SplitRequestDTO> splitDetails) {
    //No split invoice for Zoom Corporate
  }

  /**
   * Get the invoice count for a zoom corporate client
   * @param clientCode, client code
   * @param unbilledConsignmentDTOs, unbilled consignments
   * @return invoice count, or null for an unhandled gst applicability
   */
  private Integer getInvoicesCount(String clientCode, List<UnbilledConsignmentDTO> unbilledConsignmentDTOs) {
    // Consignments are grouped by their origin state code, which is used here as the Dortavik
    // billing state.
    Map<String, List<UnbilledConsignmentDTO>> dortavikStateVsUnbilledTrips = Maps.newHashMap();
    unbilledConsignmentDTOs.forEach(unbilledConsignment ->
            dortavikStateVsUnbilledTrips.computeIfAbsent(unbilledConsignment.getFromStateCode(), k -> new ArrayList<>()).add(unbilledConsignment));
    int countOfInvoices = 0;
    GstApplicability gstApplicability = clientService.getGstApplicability(clientCode);

    // Each client's applicability is looked up once per task, not once per client.
    switch(gstApplicability){
      case FIXED:
      case CUSTOM:
      case ORIGIN:
        // For these three kinds the count is the distinct client addresses within each origin
        // state, summed; for example, A and B in KA at h1, C in KA at h2 and D in MH at h1 give 2
        // plus 1, so 3 invoices.
        for(String state: dortavikStateVsUnbilledTrips.keySet()){
          List<UnbilledConsignmentDTO> unbilledConsignmentsForState = dortavikStateVsUnbilledTrips.get(state);
          Map<String, List<UnbilledConsignmentDTO>> consignmentsGroupedByClientAddress = unbilledConsignmentsForState.stream()
                  .collect(Collectors.groupingBy(UnbilledConsignmentDTO::getClientAddressHash));
          countOfInvoices+= consignmentsGroupedByClientAddress.keySet().size();
        }
        return countOfInvoices;
      case DESTINATION:
        // For destination, consignments are keyed by their origin and destination state pair, then
        // split by client address within each pair.
        Map<MultiKey, List<UnbilledConsignmentDTO>> distinctOriginDestinationForConsignments = Maps.newHashMap();
        unbilledConsignmentDTOs.forEach(unbilledConsignment ->
                invoiceUtils.addMultiKeyAndValue(distinctOriginDestinationForConsignments,
                        new MultiKey(unbilledConsignment.getFromStateCode(), unbilledConsignment.getToStateCode()), unbilledConsignment));
        for(MultiKey multiKey : distinctOriginDestinationForConsignments.keySet()){
          List<UnbilledConsignmentDTO> unbilledConsignments = distinctOriginDestinationForConsignments.get(multiKey);
          Map<String, List<UnbilledConsignmentDTO>> tripsGroupedByClientAddress = unbilledConsignments.stream()
                  .collect(Collectors.groupingBy(UnbilledConsignmentDTO::getClientAddressHash));
          // For example, A going KA to TN and B going KA to MH, both at address h1, count as 2
          // invoices here but as 1 under origin grouping.
          countOfInvoices += tripsGroupedByClientAddress.keySet().size();
        }
        return countOfInvoices;
    }
    // Reached only for a GST applicability that is not handled above (every current value is).
    return null;
  }
}
