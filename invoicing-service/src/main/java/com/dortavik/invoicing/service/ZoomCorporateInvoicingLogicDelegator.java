/*
 * Turns consignment ids into Zoom corporate invoicing tasks. Consignments are fetched from the
 * Zoom billing client and checked against existing consignment invoice components; the tasks are
 * then either published or grouped by client for invoice counts. createAsync registers a parent
 * task before its try block. If duplicate checking or publishing fails, it deletes the invoice
 * requests keyed by each consignment's CN book lock id and then rethrows. The duplicate rule
 * differs from the trip-based delegator: any existing component that is neither REJECTED nor
 * REFUNDED blocks the request.
 */
package com.dortavik.invoicing.service;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.dtos.CreateInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitRequestDTO;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.enums.InvoiceSettingStatus;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.impl.InvoiceUtils;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.ArrayList;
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
public class ZoomCorporateInvoicingLogicDelegator implements InvoicingLogicDelegator {

  private static final Logger log = LoggerFactory
      .getLogger(ZoomCorporateInvoicingLogicDelegator.class);

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Autowired
  private InvoiceHelperService invoiceHelperService;

  /**
   * Engine bean picked by qualifier; it turns consignment tasks into a per-client invoice count
   * map.
   */
  @Autowired
  @Qualifier("zoomCorporateInvoicingEngine")
  private BaseAsyncInvoicingEngine<ZoomCorporateInvoicingTask, SplitRequestDTO> invoicingEngine;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Autowired
  private ClientService clientService;

  @Autowired
  private InvoiceSettingService invoiceSettingService;

  @Autowired
  private InvoiceCreationTaskService invoiceCreationTaskService;

  /**
   * Consignments are fetched before the parent task is created, so an empty fetch throws without
   * creating a task and without cleanup.
   */
  @Override
  public void createAsync(CreateInvoiceDTO createInvoiceDTO, String customState,
      boolean autoInvoicing) {

    List<ZoomCorporateInvoicingTask> invoicingTasks = Lists.newArrayList();

    List<UnbilledConsignmentDTO> consignments =
        getConsignmentsFromComponents(createInvoiceDTO.getComponentIds());

    // The service type is mapped from the business context through CommonUtils and is shared by
    // the parent task and publishing.
    String serviceType = CommonUtils.businessContextIntoServiceType(
        UserContext.current().getBusinessContext()).name();
    // This runs outside the try block, so its failures skip the cleanup below.
    ParentInvoicingTask parentInvoicingTask = invoiceCreationTaskService
        .create(serviceType, InvoiceCreationSource.MANUAL, null);

    try {

      invoicingTasks = checkDuplicateRequest(parentInvoicingTask, consignments,
          createInvoiceDTO.getFrom(), createInvoiceDTO.getTo(), customState);
      invoiceUtils.publishInvoicingTasksForZoom(invoicingTasks, serviceType);

    } catch (Exception e) {
      // Cleanup covers every fetched consignment, published or not, and the rethrown error appends
      // the cause's message.
      log.error("Failed to create Invoicing tasks. Error: {}", ExceptionUtils.getFullStackTrace(e));
      invoiceHelperService.deleteInvoiceRequestsForConsignments(getIdForDeletion(consignments));
      throw new InvoicingException("Failed to create Invoicing task. Error: " + e.getMessage());
    }

    log.info("{} tasks created for invoicing.", invoicingTasks.size());
  }

  /**
   * Looks up existing components by CN book id and treats any component that is neither REJECTED
   * nor REFUNDED as blocking. Example: C1 REJECTED and C2 CREATED give an exception naming C2; if
   * both were REJECTED or REFUNDED, tasks would be built for both.
   */
  private List<ZoomCorporateInvoicingTask> checkDuplicateRequest(
      ParentInvoicingTask parentInvoicingTask,
      List<UnbilledConsignmentDTO> unbilledConsignmentDTOList,
      Long fromDate, Long toDate, String customState) {

    List<String> cnBookIds = unbilledConsignmentDTOList.stream()
        .map(UnbilledConsignmentDTO::getCnBookId).collect(Collectors.toList());

    // The service is asked for CONSIGNMENT components, and the result is cast to the consignment
    // detail type so status and CN book id can be read.
    List<InvoiceConsignmentDetails> invoiceConsignmentDetails =
        (List<InvoiceConsignmentDetails>) invoiceComponentService
            .getByComponentIdsAndComponentType(cnBookIds, ComponentType.CONSIGNMENT);

    List<InvoiceConsignmentDetails> invoiceConsignmentsWithUnRejectedInvoices =
        Lists.newArrayList();

    // Filtering runs only when the lookup found something; otherwise the empty list from above
    // stays.
    if (CollectionUtils.isNotEmpty(invoiceConsignmentDetails)) {
      invoiceConsignmentsWithUnRejectedInvoices = invoiceConsignmentDetails.stream()
          .filter(c -> !ComponentStatus.REJECTED.equals(c.getStatus()))
          .filter(c -> !ComponentStatus.REFUNDED.equals(c.getStatus()))
          .collect(Collectors.toList());
    }

    // Either no components at all, or only rejected or refunded ones, lets the helper build the
    // tasks; the trailing false is passed as is.
    if (CollectionUtils.isEmpty(invoiceConsignmentDetails) ||
        CollectionUtils.isEmpty(invoiceConsignmentsWithUnRejectedInvoices)) {
      return invoiceHelperService
          .getZoomCorporateInvoicingTasks(parentInvoicingTask, unbilledConsignmentDTOList, fromDate,
              toDate, customState, false);
    }

    // Each blocking component adds its CN book id, so an id with several blocking components
    // repeats in the message.
    List<String> duplicateIds = invoiceConsignmentsWithUnRejectedInvoices.stream()
        .map(InvoiceConsignmentDetails::getCnBookId)
        .collect(Collectors.toList());

    throw new InvoicingException(
            "Invoice creation request has already been received for CNBook Ids: " +
            Joiner.on(", ").join(duplicateIds));
  }

  /**
   * Builds one count task per client from its consignments and GST applicability, and nothing is
   * persisted or published. The first client whose settings are IN_PROCESS aborts the whole count.
   */
  @Override
  public Map<String, Integer> getInvoiceCount(List<String> componentIds) {

    List<UnbilledConsignmentDTO> unbilledConsignmentDTOS =
        getConsignmentsFromComponents(componentIds);

    Map<String, List<UnbilledConsignmentDTO>> clientVsUnbilledConsignments =
        invoiceUtils.getClientToConsignmentsMap(unbilledConsignmentDTOS);

    List<ZoomCorporateInvoicingTask> tasks = Lists.newArrayList();

    for (String clientCode : clientVsUnbilledConsignments.keySet()) {

      InvoiceSetting settings = invoiceSettingService.getSettings(clientCode);

      if (InvoiceSettingStatus.IN_PROCESS.equals(settings.getStatus())) {
        throw new InvoicingException(
                "Invoice Settings update for this client are currently under"
                + " process. Please try in some time.");
      }

      tasks.add(ZoomCorporateInvoicingTask.builder()
          .clientCode(clientCode)
          .unbilledConsignments(clientVsUnbilledConsignments.get(clientCode))
          .gstApplicability(clientService.getGstApplicability(clientCode).name())
          .build());
    }

    return invoicingEngine.getInvoiceCountMap(tasks);
  }

  @Override
  public void createSplitInvoice(SplitInvoiceDTO splitInvoiceDTO) {
    log.error("No implementations for Split Invoicing in ZOOM");
  }

  /**
   * Queries by the current business context name, and the false flag is passed through unchanged.
   * A null or empty response throws, so callers get at least one consignment.
   */
  private List<UnbilledConsignmentDTO> getConsignmentsFromComponents(List<String> componentIds) {

    List<UnbilledConsignmentDTO> unbilledConsignmentDTOs =
        zoomBillingClient.getUnbilledConsignmentDTOByIds(
            UserContext.current().getBusinessContext().name(), componentIds, false).getResponse();

    if (CollectionUtils.isEmpty(unbilledConsignmentDTOs)) {
      throw new InvoicingException("Unable to fetch consignments at the moment.");
    }

    return unbilledConsignmentDTOs;
  }

  /**
   * Maps each consignment to its CN book lock id in input order; createAsync uses the result for
   * cleanup.
   */
  public static List<String> getIdForDeletion(List<UnbilledConsignmentDTO> unbilled) {
    List<String> ids = new ArrayList<>();

    unbilled.forEach(t ->
         ids.add(MongoRepoHelper.getCnBookLockId(t))
    );

    return ids;
  }

}
