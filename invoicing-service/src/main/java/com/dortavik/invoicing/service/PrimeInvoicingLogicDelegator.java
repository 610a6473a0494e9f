/*
 * Turns trip ids into prime invoicing tasks: it fetches the unbilled trips from the billing
 * client, refuses the request when a trip already has an invoice component in CREATED,
 * DOCUMENTS_UPLOADED or DOCUMENTS_REQUESTED status, and then publishes the tasks, counts invoices
 * per client, or generates a split invoice. Each public entry point starts with
 * getTripsFromComponentIds, so an empty fetch stops the work before anything is written.
 * createAsync registers a parent task first. If a later step fails, it asks the helper service to
 * delete the invoice requests keyed by each trip's lock id and then rethrows.
 */
package com.dortavik.invoicing.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.dtos.CreateInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitRequestDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.enums.InvoiceSettingStatus;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.impl.InvoiceUtils;
import com.dortavik.invoicing.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class PrimeInvoicingLogicDelegator implements InvoicingLogicDelegator {

  private static final Logger log = LoggerFactory.getLogger(PrimeInvoicingLogicDelegator.class);

  @Autowired
  private InvoiceHelperService invoiceHelperService;

  @Autowired
  private InvoiceUtils invoiceUtils;

  /**
   * Engine bean picked by qualifier; it computes invoice counts from prime tasks and generates
   * split invoices.
   */
  @Autowired
  @Qualifier("primeInvoicingEngine")
  private BaseAsyncInvoicingEngine<PrimeInvoicingTask, SplitRequestDTO> invoicingEngine;

  @Autowired
  private PrimeBillingClient primeBillingClient;

  @Autowired
  private ClientService clientService;

  @Autowired
  private InvoiceTripDetailsService invoiceTripDetailsService;

  @Autowired
  private InvoiceSettingService invoiceSettingService;

  @Autowired
  private InvoiceCreationTaskService invoiceCreationTaskService;

  /**
   * Trips are fetched before the parent task exists, so a failed or empty fetch throws without
   * creating one.
   */
  @Override
  public void createAsync(CreateInvoiceDTO createInvoiceDTO, String customState,
      boolean autoInvoicing) {

    List<PrimeInvoicingTask> invoicingTasks = Lists.newArrayList();

    List<UnbilledTripDTO> trips = getTripsFromComponentIds(createInvoiceDTO.getComponentIds());

    // The service type is mapped from the caller's business context through CommonUtils and is
    // reused for both the parent task and publishing.
    String serviceType = CommonUtils.businessContextIntoServiceType(
        UserContext.current().getBusinessContext()).name();
    // This runs outside the try block, so a failure here propagates unchanged and triggers no
    // deletion.
    ParentInvoicingTask parentInvoicingTask = invoiceCreationTaskService
        .create(serviceType, InvoiceCreationSource.MANUAL, null);

    // Any exception from duplicate checking or publishing lands in the catch below, including the
    // duplicate-trip InvoicingException; the catch does not touch the parent task created above.
    try {

      invoicingTasks = checkDuplicateRequest(parentInvoicingTask, trips, createInvoiceDTO.getFrom(),
          createInvoiceDTO.getTo(), customState);
      invoiceUtils.publishInvoicingTasksForPrime(invoicingTasks, serviceType);

    } catch (Exception e) {
      log.error("Failed to create Invoicing tasks. Error: {}", ExceptionUtils.getFullStackTrace(e));
      // Cleanup covers every fetched trip, not only the published ones, and the rethrown message
      // carries the cause, e.g. "Failed to create Invoicing task. Error: Invoice creation request
      // has already been received for Trip Ids: T2".
      invoiceHelperService.deleteInvoiceRequestsForTrips(getIdForDeletion(trips));
      throw new InvoicingException("Failed to create Invoicing task. Error: " + e.getMessage());
    }

    log.info("{} tasks created for invoicing.", invoicingTasks.size());
  }

  /**
   * Builds one count task per client without creating or publishing anything, and the engine turns
   * the list into a map of counts. One client whose settings are IN_PROCESS aborts the whole call,
   * even when the other clients are fine.
   */
  @Override
  public Map<String, Integer> getInvoiceCount(List<String> componentIds) {

    List<UnbilledTripDTO> unbilledTripDTOList = getTripsFromComponentIds(componentIds);

    // Grouping by client lets each task carry only one client's trips, one GST applicability
    // lookup and one settings check.
    Map<String, List<UnbilledTripDTO>> clientVsUnbilledTrips =
        invoiceUtils.getClientToTripsMap(unbilledTripDTOList);

    List<PrimeInvoicingTask> tasks = Lists.newArrayList();

    for (String clientCode : clientVsUnbilledTrips.keySet()) {

      InvoiceSetting settings = invoiceSettingService.getSettings(clientCode);

      if (InvoiceSettingStatus.IN_PROCESS.equals(settings.getStatus())) {
        throw new InvoicingException("Invoice Settings update for this client are currently under"
            + " process. Please try in some time.");
      }

      // Trip ids keep the order of the client's trip list, which is also set on the task.
      List<String> tripIds = clientVsUnbilledTrips.get(clientCode).stream()
          .map(UnbilledTripDTO::getTripId)
          .collect(Collectors.toList());

      tasks.add(PrimeInvoicingTask.builder()
          .clientCode(clientCode)
          .tripIds(tripIds)
          .gstApplicability(clientService.getGstApplicability(clientCode).name())
          .unbilledTrips(clientVsUnbilledTrips.get(clientCode))
          .build());

    }

    return invoicingEngine.getInvoiceCountMap(tasks);
  }

  /**
   * Only the first trip returned for the requested id is used; the fetch throws if none comes
   * back.
   */
  @Override
  public void createSplitInvoice(SplitInvoiceDTO splitInvoiceDTO) {

    UnbilledTripDTO unbilledTripDTO = getTripsFromComponentIds(
        Collections.singletonList(splitInvoiceDTO.getTripId())).get(0);

    // The check uses the id on the fetched trip, and a split is refused once an invoice is
    // reported for it; no parent task or cleanup is involved on this path.
    if (invoiceTripDetailsService
        .invoiceExistsForTrips(Collections.singletonList(unbilledTripDTO.getTripId()))) {
      throw new InvoicingException("Invoice already exists for trip " + unbilledTripDTO.getTripId());
    }

    // The service type here is the raw business-context name, whereas createAsync maps it through
    // CommonUtils; customState is null, and from/to come from the split request.
    PrimeInvoicingTask task = PrimeInvoicingTask.builder()
            .clientCode(unbilledTripDTO.getClientCode())
            .unbilledTrips(Collections.singletonList(unbilledTripDTO))
            .serviceType(UserContext.current().getBusinessContext().name())
            .customState(null)
            .gstApplicability(clientService.getGstApplicability(unbilledTripDTO.getClientCode())
                .name())
            .from(splitInvoiceDTO.getFrom())
            .to(splitInvoiceDTO.getTo())
            .build();

    // The engine receives the single-trip task together with the request list carried by the split
    // DTO.
    invoicingEngine.generateSplitInvoice(task, splitInvoiceDTO.getRequestDTOList());

  }

  /**
   * Only components in CREATED, DOCUMENTS_UPLOADED or DOCUMENTS_REQUESTED block a trip, and
   * components in any other status are ignored. Example: for trips T1 and T2 where only T2 has a
   * CREATED record, the exception names T2 and no tasks are built for T1 either.
   */
  private List<PrimeInvoicingTask> checkDuplicateRequest(ParentInvoicingTask parentInvoicingTask,
      List<UnbilledTripDTO> unbilledTripDTOList, Long fromDate, Long toDate,
      String customState) {

    List<String> tripIds = unbilledTripDTOList.stream().map(UnbilledTripDTO::getTripId)
        .collect(Collectors.toList());

    List<InvoiceTripDetails> invoiceTripComponentsWithUnRejectedInvoices =
        invoiceTripDetailsService.getByTripIdsAndStatus(tripIds, Lists.newArrayList(ComponentStatus.CREATED,
            ComponentStatus.DOCUMENTS_UPLOADED, ComponentStatus.DOCUMENTS_REQUESTED));

    if (CollectionUtils.isEmpty(invoiceTripComponentsWithUnRejectedInvoices)) {
      // With no blocking components, the helper service builds the tasks from the trips, the
      // period and the custom state; the trailing false is passed as is.
      return invoiceHelperService
          .getPrimeInvoicingTasks(parentInvoicingTask, unbilledTripDTOList, fromDate, toDate,
              customState, false);
    }

    // A trip with several matching components appears once per component in the message.
    List<String> duplicateIds = invoiceTripComponentsWithUnRejectedInvoices.stream()
        .map(InvoiceTripDetails::getTripId)
        .collect(Collectors.toList());

    throw new InvoicingException(
        "Invoice creation request has already been received for Trip Ids: " +
            Joiner.on(", ").join(duplicateIds));
  }

  /**
   * Asks the billing client for trips under the current business context name. A null or empty
   * response becomes an InvoicingException, so any list this returns is non-empty.
   */
  private List<UnbilledTripDTO> getTripsFromComponentIds(List<String> componentIds) {

    log.info("Going to fetch trips {}", componentIds);

    List<UnbilledTripDTO> unbilledTripDTOS =
        primeBillingClient.getTripsByIds(UserContext.current().getBusinessContext().name(), componentIds).getResponse();

    if (CollectionUtils.isEmpty(unbilledTripDTOS)) {
      throw new InvoicingException("Unable to fetch trips at the moment.");
    }

    return unbilledTripDTOS;
  }

  /**
   * Maps each trip to its lock id in input order, so an empty list yields an empty list;
   * createAsync uses the result for cleanup.
   */
  public static List<String> getIdForDeletion(List<UnbilledTripDTO> unbilledTripDTOList) {
    List<String> ids = new ArrayList<>();

    unbilledTripDTOList.forEach(t ->
      ids.add(MongoRepoHelper.getTripLockId(t))
    );

    return ids;
  }


}
