/*
 * Creates and persists invoices for unbilled trips or consignments and records each creation as a
 * state transition. It also reports the new billing status of those items to the matching billing
 * client, and a failed report aborts the enclosing transaction. For bulk invoicing it writes one
 * Mongo lock document per item, splits the items by client, state and client address hash into
 * queued sub-tasks, and attaches those sub-tasks to a parent task. It also moves invoices through
 * their status lifecycle, either through the approval service or by writing the ledger directly.
 * The lock documents written by the task builders must later be removed through the two delete
 * methods, or the same items are reported as already in process.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.entity.mongo.ScheduleTask;
import com.dortavik.finance.entity.mysql.EntityActionLedger;
import com.dortavik.finance.enums.StateTransitionResponseCode;
import com.dortavik.finance.enums.TaskStatus;
import com.dortavik.finance.enums.TaskType;
import com.dortavik.finance.pojo.EntityAction;
import com.dortavik.finance.repository.mysql.EntityActionLedgerRepository;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.entityApproval.EntityApprovalService;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskService;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.InvoicingTaskDTO;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.commonmongo.InvoiceRequest;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.enums.InvoiceSettingStatus;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceRepository;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.ErpIntegrationService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceConsignmentDetailsService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceLineItemDetailsService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.InvoiceTripDetailsService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.prime.billing.dto.audit.TripBookStatusUpdateDto;
import com.dortavik.prime.billing.enums.TripBookStatus;
import com.dortavik.zoom.billing.dto.CNBookStatusUpdateDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;
import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class InvoiceHelperServiceImpl implements InvoiceHelperService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceHelperServiceImpl.class);
  /**
   * Chunk size for consignment status updates, so 450 cn book ids go out as three calls of 200,
   * 200 and 50.
   */
  private static final Integer BATCH_SIZE = 200;
  /**
   * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
   */
  private static final Long runScheduledTaskAfterTime = 1000 * 60 * 5L;
  @Autowired
  private InvoiceSettingService invoiceSettingService;
  @Autowired
  private InvoiceRepository invoiceRepository;
  @Autowired
  private ScheduleTaskService scheduleTaskService;

  @Autowired
  private InvoiceTripDetailsService invoiceTripDetailsService;

  @Autowired
  private InvoiceLineItemDetailsService invoiceLineItemDetailsService;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Autowired
  private EntityApprovalService entityApprovalService;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Autowired
  private ClientService clientService;

  @Autowired
  private MongoRepoHelper mongoRepoHelper;

  @Autowired
  private PrimeBillingClient primeBillingClient;

  @Autowired
  private EntityActionLedgerRepository entityActionLedgerRepository;

  @Autowired
  private ErpIntegrationService erpIntegrationService;

  @Autowired
  private CommonHelperService commonHelperService;

  @Autowired
  private InvoiceConsignmentDetailsService invoiceConsignmentDetailsService;

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  @Autowired
  private InvoiceCreationTaskService invoiceCreationTaskService;

  /**
   * Runs in the caller's transaction, or in a new one if none is active. InvoicingException is
   * unchecked, so each throw below marks the whole unit for rollback, including the saved invoice
   * and its trip rows.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public Invoice createAndCommunicateForTrips(Invoice invoice, List<UnbilledTripDTO> unbilledTrips) {
    // Settings are looked up by client code alone, even though the message also prints the service
    // type.
    InvoiceSetting invoiceSetting = invoiceSettingService.getSettings(invoice.getClientCode());
    if (invoiceSetting == null) {
      throw new InvoicingException("No settings found for given client code: " + invoice.getClientCode()
          + " and service type: {}" + invoice.getServiceType());
    }

    // Blocks invoicing while a settings change for this client is still being applied, so the
    // invoice never gets a template or annexure that is half updated.
    if (InvoiceSettingStatus.IN_PROCESS.equals(invoiceSetting.getStatus())) throw new InvoicingException("Invoice Settings change currently under process, please try after some time.");

    // The annexure code is copied whenever the custom-annexure flag is non-null, including when it
    // is false. Only a null flag clears it.
    invoice.setAnnexureCode(invoiceSetting.getIsCustomAnnexure() == null ? null : invoiceSetting.getAnnexureCode());
    invoice.setInvoiceTemplate(invoiceSetting.getInvoiceTemplate());
    // Saved before the trip rows are created so that each row can point at a persisted invoice.
    Invoice savedInvoice = invoiceRepository.save(invoice);
    List<String> tripIds = Lists.newArrayList();
    // Each trip, and its return leg if it has one, gets its own trip row with its own pre-tax
    // amount. Both ids go into tripIds, so two trips with one return leg give three ids.
    for (UnbilledTripDTO unbilledTrip : unbilledTrips) {
      tripIds.add(unbilledTrip.getTripId());
      invoiceTripDetailsService.create(savedInvoice, unbilledTrip.getTripId(), unbilledTrip.getPreTaxAmount());
      if (unbilledTrip.getReturnTrip() != null) {
        invoiceTripDetailsService.create(savedInvoice, unbilledTrip.getReturnTrip().getTripId(),
                unbilledTrip.getReturnTrip().getPreTaxAmount());
        tripIds.add(unbilledTrip.getReturnTrip().getTripId());
      }
    }
    // Records a creation transition that has only a to-state, which is the invoice's current
    // status.
    ledgerInvoiceCreation(invoice);
    // A single call marks every collected trip id BILLED. Any non-empty error message in the
    // response aborts the transaction.
    Response<Boolean> statusUpdated = primeBillingClient.changeTripStatus(invoice.getServiceType().name(),
            new TripBookStatusUpdateDto(tripIds, TripBookStatus.BILLED));
    if (StringUtils.isNotEmpty(statusUpdated.getErrorMessage()) || StringUtils.isNotBlank(statusUpdated.getErrorMessage()))
      throw new InvoicingException("Unable to sync trip status at the moment");
    return savedInvoice;
  }

  /**
   * Consignment counterpart of the trip method above. It has no return legs, and the status sync
   * is split into batches of BATCH_SIZE.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public Invoice createAndCommunicateForConsignments(Invoice invoice, List<UnbilledConsignmentDTO> unbilledConsignments) {
    InvoiceSetting invoiceSetting = invoiceSettingService.getSettings(invoice.getClientCode());
    if (invoiceSetting == null) {
      throw new InvoicingException("No settings found for given client code: " + invoice.getClientCode()
              + " and service type: {}" + invoice.getServiceType());
    }

    if (InvoiceSettingStatus.IN_PROCESS.equals(invoiceSetting.getStatus())) throw new InvoicingException("Invoice Settings change currently under process, please try after some time.");

    invoice.setAnnexureCode(invoiceSetting.getIsCustomAnnexure() == null ? null : invoiceSetting.getAnnexureCode());
    invoice.setInvoiceTemplate(invoiceSetting.getInvoiceTemplate());
    Invoice savedInvoice = invoiceRepository.save(invoice);
    List<String> cnBookIds = Lists.newArrayList();
    // Each consignment gets one detail row holding its pre-tax amount, and its cn book id is
    // collected for the status sync.
    for (UnbilledConsignmentDTO unbilledConsignment : unbilledConsignments) {
      cnBookIds.add(unbilledConsignment.getCnBookId());
      invoiceConsignmentDetailsService.create(savedInvoice, unbilledConsignment.getCnBookId(), unbilledConsignment.getPreTaxAmount());
    }
    ledgerInvoiceCreation(invoice);
    // Lists.partition returns consecutive views of the id list. Each batch is a separate forced
    // status change call.
    List<List<String>> cnBookIdsList = Lists.partition(cnBookIds, BATCH_SIZE);
    cnBookIdsList.forEach(chunkedCnBookIds -> {
      log.info("Requesting status change for cnbooks: {}", chunkedCnBookIds);
      Response<Boolean> statusUpdated = zoomBillingClient.changeStatusForced(invoice.getServiceType().name(),
              new CNBookStatusUpdateDTO(chunkedCnBookIds, CnBookStatus.BILLED));
      // A failing batch throws. Batches sent before it have already reached the billing client by
      // then.
      if (StringUtils.isNotEmpty(statusUpdated.getErrorMessage()) || StringUtils.isNotBlank(statusUpdated.getErrorMessage()))
        throw new InvoicingException("Unable to sync consignment status at the moment");
      log.info("Status change successful: {}", statusUpdated.getResponse());
    });
    return savedInvoice;
  }

  /**
   * Builds a transition with no from-state: the entity code is the invoice number, the type is
   * INVOICE, and the to-state is the current status name. The status must be non-null or name()
   * throws.
   */
  private void ledgerInvoiceCreation(Invoice invoice) {
    EntityAction entityAction = EntityAction.builder().entityCode(invoice.getInvoiceNumber()).entityType(EntityType.INVOICE).toStateCode(invoice.getStatus().name()).build();
    entityApprovalService.recordTransition(entityAction);
  }

  /**
   * One trip is spread over several invoices. Each saved invoice gets its own trip row whose base
   * and outstanding amounts both equal that invoice's base amount.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void createAndCommunicateForSplitInvoice(List<Invoice> splitInvoices, UnbilledTripDTO trip) {
    log.info("Fetching template");
    // Settings come from the first invoice's client code alone. An empty list throws
    // NoSuchElementException here, before anything is saved.
    Invoice firstInvoice = splitInvoices.iterator().next();
    InvoiceSetting invoiceSetting = invoiceSettingService.getSettings(firstInvoice.getClientCode());
    if (invoiceSetting == null) {
      throw new InvoicingException("No settings found for given client code: " + firstInvoice.getClientCode()
          + " and service type: {}" + firstInvoice.getServiceType());
    }

    if (InvoiceSettingStatus.IN_PROCESS.equals(invoiceSetting.getStatus())) throw new InvoicingException(
            "Invoice Settings change currently under process, please try after some time."
    );

    log.info("Saving invoices");
    // Template and annexure code are set on every invoice before saveAll, using the same null-flag
    // rule as the single-invoice path.
    splitInvoices.forEach(i->{
      i.setInvoiceTemplate(invoiceSetting.getInvoiceTemplate());
      i.setAnnexureCode(invoiceSetting.getIsCustomAnnexure() == null ? null : invoiceSetting.getAnnexureCode());
    });
    Iterable<Invoice> invoices = invoiceRepository.saveAll(splitInvoices);
    log.info("Saving action logs for invoices...");
    // Ledger entries are built from the instances returned by saveAll, so they carry the persisted
    // invoice numbers and statuses.
    ledgerInvoicesCreation(Lists.newArrayList(invoices));
    List<InvoiceTripDetails> tripMappings = Lists.newArrayList();
    // Each mapping starts at DOCUMENTS_REQUESTED with component type TRIP and points at its saved
    // invoice.
    for (Invoice currentInvoice : invoices) {
      InvoiceTripDetails invoiceTripDetails = new InvoiceTripDetails();
      invoiceTripDetails.setTripId(trip.getTripId());
      invoiceTripDetails.setBaseAmount(currentInvoice.getBaseAmount());
      invoiceTripDetails.setComponentType(ComponentType.TRIP);
      invoiceTripDetails.setInvoice(currentInvoice);
      invoiceTripDetails.setOutstandingAmount(currentInvoice.getBaseAmount());
      invoiceTripDetails.setStatus(ComponentStatus.DOCUMENTS_REQUESTED);
      tripMappings.add(invoiceTripDetails);
    }
    log.info("Saving trip to Invoice mappings");
    invoiceComponentService.createAll(tripMappings);
    // The service type is taken from the first split invoice. The single trip is marked BILLED,
    // and an error message aborts the transaction.
    Response<Boolean> statusUpdated = primeBillingClient.changeTripStatus(splitInvoices.get(0).getServiceType().name(),
            new TripBookStatusUpdateDto(Collections.singletonList(trip.getTripId()), TripBookStatus.BILLED));

    if (StringUtils.isNotEmpty(statusUpdated.getErrorMessage()) || StringUtils.isNotBlank(statusUpdated.getErrorMessage()))
      throw new InvoicingException("Unable to sync trip status at the moment");
  }

  /**
   * Saves a manual invoice, uploads any attachments under its invoice number, creates line items
   * that carry the uploaded URLs, then records the creation transition.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public Invoice createManualInvoice(Invoice invoice, List<LineItemDetailsDTO> descriptions,
                                     MultipartFile[] attachments) {
    Invoice savedInvoice = invoiceRepository.save(invoice);
    List<String> uploadedDocumentUrls = Lists.newArrayList();
    // A null array leaves the URL list empty. An empty array still reaches uploadAttachments,
    // which checks the identifier and then uploads nothing.
    if (attachments != null) {
      uploadedDocumentUrls = uploadAttachments(savedInvoice.getInvoiceNumber(), attachments);

    }
    // Line items are given the invoice that was passed in, not the one returned by save.
    invoiceLineItemDetailsService.create(invoice, descriptions, uploadedDocumentUrls);
    ledgerInvoiceCreation(invoice);
    return savedInvoice;
  }

  /**
   * Uploads each file to the folder "invoicing/<identifier>/" under the name
   * "<identifier>-<sanitized original name>". For identifier INV1 the folder is "invoicing/INV1/",
   * and each file name starts with "INV1-". It returns the URLs in the same order as the files.
   */
  private List<String> uploadAttachments(String identifier, MultipartFile[] attachments) {
    List<String> uploadedDocumentsUrl = Lists.newArrayList();
    // Rejects a null, empty or whitespace-only identifier before any upload, since the identifier
    // forms both the folder and the file prefix.
    if (StringUtils.isBlank(identifier)) {
      throw new InvoicingException("Identifier is required to upload files.");
    }

    String uploadPath = String.format("%s/%s/", "invoicing", identifier);
    for (MultipartFile file : attachments) {
      String fileName = Joiner.on("-")
          .join(identifier, CommonUtils.sanitizeFileName(file.getOriginalFilename()));
      try {
        uploadedDocumentsUrl
            .add(commonHelperService.uploadFile(fileName, uploadPath, file.getBytes()));
      } catch (IOException e) {
        log.error("Error in getting data for file {}, Error: {}", file.getOriginalFilename(),
            ExceptionUtils.getFullStackTrace(e));
        throw new InvoicingException("Error in uploading attachment file.");
      }
    }
    return uploadedDocumentsUrl;
  }

  /**
   * Batch form of ledgerInvoiceCreation that sends every transition in one recordTransitions call.
   */
  private void ledgerInvoicesCreation(List<Invoice> invoices) {
    List<EntityAction> entityActions = new ArrayList<>();
    invoices.forEach(invoice -> {
      EntityAction entityAction = EntityAction.builder().entityCode(invoice.getInvoiceNumber()).entityType(EntityType.INVOICE).toStateCode(invoice.getStatus().name()).build();
      entityActions.add(entityAction);
    });
    entityApprovalService.recordTransitions(entityActions);
  }

  /**
   * synchronized serialises the lock check and the lock save among threads that share this bean
   * instance. rollbackFor = Exception.class also rolls back on checked exceptions. For a non-bulk
   * request, any locked trip throws. For a bulk request, locked trips are dropped and the rest go
   * on.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public synchronized List<PrimeInvoicingTask> getPrimeInvoicingTasks(ParentInvoicingTask parentInvoicingTask,
                                                                      List<UnbilledTripDTO> unbilledTripDTOList,
                                                                      Long fromDate, Long toDate, String customState,
                                                                      boolean bulkRequest) {

    List<String> lockedTripIds = Lists.newArrayList();
    unbilledTripDTOList.forEach(t -> {
          // One Mongo lookup per trip, keyed by the same lock id that is saved further down.
          InvoiceRequest request = mongoRepoHelper.findById(MongoRepoHelper.getTripLockId(t));
          if (request != null) {
            if (!bulkRequest) throw new InvoicingException("A request for trip is already under process.");
            lockedTripIds.add(t.getTripId());
          }
        }
    );
    // Only bulk requests can reach this point with locked trips, since a non-bulk request has
    // already thrown on the first one.
    if (bulkRequest)
      unbilledTripDTOList = unbilledTripDTOList.stream().filter(ubc -> !lockedTripIds.contains(ubc.getTripId())).collect(Collectors.toList());
    // An empty input, or a bulk request whose trips are all locked, returns an empty list without
    // writing any locks or tasks.
    if (CollectionUtils.isEmpty(unbilledTripDTOList)) return Lists.newArrayList();

    Map<String, List<UnbilledTripDTO>> clientVsUnbilledTrips = invoiceUtils.getClientToTripsMap(unbilledTripDTOList);
    List<InvoiceRequest> requests = Lists.newArrayList();
    unbilledTripDTOList.forEach(t -> {
          // Writing these documents locks the trips, so a concurrent or later request for the same
          // trips sees them as in process.
          InvoiceRequest request = InvoiceRequest.builder().tripId(t.getTripId()).build();
          request.setId(MongoRepoHelper.getTripLockId(t));
          requests.add(request);
        }
    );
    // The locks are saved before any client's settings are checked, so an IN_PROCESS failure
    // further down comes after they are written.
    mongoRepoHelper.saveAll(requests);
    List<PrimeInvoicingTask> tasksAcrossClients = Lists.newArrayList();
    // One service type, taken from the current user's business context, applies to every client in
    // this request.
    String serviceType = CommonUtils.businessContextIntoServiceType(UserContext.current().getBusinessContext()).name();
    for (Map.Entry<String, List<UnbilledTripDTO>> entry : clientVsUnbilledTrips.entrySet()) {
      InvoiceSetting settings = invoiceSettingService.getSettings(entry.getKey());
      // Settings are assumed to exist for each client, since getStatus() is called without a null
      // check.
      if (InvoiceSettingStatus.IN_PROCESS.equals(settings.getStatus())) throw new InvoicingException("Invoice Settings update for this client are currently under process. Please try in some time.");
      tasksAcrossClients.addAll(_doGetPrimeInvoicingTasks(parentInvoicingTask, fromDate, toDate, customState, entry.getKey(), entry.getValue(), serviceType));
    }
    return tasksAcrossClients;
  }

  /**
   * Consignment counterpart of getPrimeInvoicingTasks. It fetches all lock documents in one
   * findByIds call instead of one lookup per item.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public synchronized List<ZoomCorporateInvoicingTask> getZoomCorporateInvoicingTasks(ParentInvoicingTask parentInvoicingTask,
                                                                                      List<UnbilledConsignmentDTO> unbilledConsignmentDTOList,
                                                                                      Long fromDate, Long toDate, String
                                                                                          customState, boolean bulkRequest) {

    List<String> lockIds = new ArrayList<>();
    unbilledConsignmentDTOList.forEach(ubcd -> lockIds.add(MongoRepoHelper.getCnBookLockId(ubcd)));
    List<InvoiceRequest> invoiceRequests = mongoRepoHelper.findByIds(lockIds);
    // Lock documents are indexed by id. If two documents share an id, the merge function keeps the
    // later one.
    Map<String, InvoiceRequest> lockIdToInvoiceRequestMap = invoiceRequests.stream()
            .collect(Collectors.toMap(InvoiceRequest::getId, Function.identity(), (invoiceRequestPrev, invoiceRequestNew) -> invoiceRequestNew));
    List<String> lockedCnBookIds = Lists.newArrayList();
    unbilledConsignmentDTOList.forEach(t -> {
                  String lockId = MongoRepoHelper.getCnBookLockId(t);
                  InvoiceRequest request = lockIdToInvoiceRequestMap.get(lockId);
                  if (request != null) {
                    if (!bulkRequest) throw new InvoicingException("A request for consignment is already under process.");
                    lockedCnBookIds.add(t.getCnBookId());
                  }
                }
        );
    // Bulk requests drop consignments that are already locked, and non-bulk requests have thrown
    // before this point.
    if (bulkRequest)
      unbilledConsignmentDTOList = unbilledConsignmentDTOList.stream().filter(ubc -> !lockedCnBookIds.contains(ubc.getCnBookId())).collect(Collectors.toList());
    if (CollectionUtils.isEmpty(unbilledConsignmentDTOList)) return Lists.newArrayList();

    Map<String, List<UnbilledConsignmentDTO>> clientVsUnbilledConsignments = invoiceUtils.getClientToConsignmentsMap(unbilledConsignmentDTOList);
    List<InvoiceRequest> requests = Lists.newArrayList();
    unbilledConsignmentDTOList.forEach(t -> {
          // The cn book id is stored in the lock document's tripId field, and the document's id
          // comes from getCnBookLockId.
          InvoiceRequest request = InvoiceRequest.builder().tripId(t.getCnBookId()).build();
          request.setId(MongoRepoHelper.getCnBookLockId(t));
          requests.add(request);
        }
    );
    mongoRepoHelper.saveAll(requests);
    List<ZoomCorporateInvoicingTask> tasksAcrossClients = Lists.newArrayList();
    String serviceType = CommonUtils.businessContextIntoServiceType(UserContext.current().getBusinessContext()).name();
    for (Map.Entry<String, List<UnbilledConsignmentDTO>> entry : clientVsUnbilledConsignments.entrySet()) {
      InvoiceSetting settings = invoiceSettingService.getSettings(entry.getKey());
      if (InvoiceSettingStatus.IN_PROCESS.equals(settings.getStatus())) throw new InvoicingException("Invoice Settings update for this client are currently under process. Please try in some time.");
      tasksAcrossClients.addAll(_doGetZoomInvoicingTasks(parentInvoicingTask, fromDate, toDate, customState, entry.getKey(), entry.getValue(), serviceType));
    }
    return tasksAcrossClients;
  }

  /**
   * Checks the order of the transition locally, asks the approval service, and only on SUCCESS
   * updates the invoice, its components and possibly the ERP. Any other code is returned with
   * nothing saved.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public StateTransitionResponseCode changeInvoiceStatus(String invoiceNumber, InvoiceStatus toStatus, String rejectionReason) {
    log.info("Trying to change status of invoice : {}, toStatus : {}", invoiceNumber, toStatus);
    Invoice invoice = invoiceRepository.findByInvoiceNumber(invoiceNumber);

    if (invoice == null) {
      throw new InvoicingException("No invoice with number " + invoiceNumber + "found.");
    }

    // Targets ordered below EMAILED must be exactly one step past the internal status. For
    // example, a target of order 3 needs an internal status of order 2. The only exception is
    // REJECTED from a public status of CREATED. Targets at or above EMAILED skip this check.
    if (toStatus.getOrder() < InvoiceStatus.EMAILED.getOrder() && invoice.getInternalStatus().getOrder() != toStatus.getOrder() - 1 && !(toStatus.equals(InvoiceStatus.REJECTED) && invoice.getStatus()
            .equals(InvoiceStatus.CREATED)))
      return StateTransitionResponseCode.INVALID_STATE;


    // The from-state is the public status, while the local check above uses the internal status.
    EntityAction entityAction = EntityAction.builder().fromStateCode(invoice.getStatus().toString()).toStateCode(toStatus.toString()).entityCode(invoiceNumber).entityType(EntityType.INVOICE).build();

    log.info("Checking whether status change to : {} is allowed for invoice number : {}", toStatus, invoiceNumber);

    StateTransitionResponseCode code = entityApprovalService.getEntityApproval(entityAction);
    if (StateTransitionResponseCode.SUCCESS.equals(code)) {
      log.info("Status change to : {} is allowed for invoice number : {}", toStatus, invoiceNumber);
      // Both the public and the internal status move to the target.
      invoice.setStatus(toStatus);
      invoice.setInternalStatus(toStatus);
      // Remarks are overwritten on every successful transition, with null when no reason is given.
      invoice.setRemarks(rejectionReason);

      // Components are updated before the invoice is saved, in the same transaction.
      invoiceComponentService.changeInvoiceStatus(invoice, toStatus);

      invoice = invoiceRepository.save(invoice);

      // Only an approval pushes to the ERP. It happens after the save, so the pushed invoice holds
      // the new status.
      if (InvoiceStatus.APPROVED.equals(toStatus))
        erpIntegrationService.pushInvoiceToErp(invoice);
    }
    return code;
  }

  @Override
  public void deleteInvoiceRequestsForTrips(List<String> tripIds) {
    // Removes trip lock documents so the trips can be requested again.
    mongoRepoHelper.deleteAll(tripIds, ServiceType.PRIME);
  }

  @Override
  public void deleteInvoiceRequestsForConsignments(List<String> cnBookIds) {
    // Removes consignment lock documents so the consignments can be requested again.
    mongoRepoHelper.deleteAll(cnBookIds, ServiceType.ZOOM_CORPORATE);
  }

  /**
   * Changes only the internal status, with no approval check and no ledger entry.
   */
  @Override
  public Invoice changeInternalStatusWithoutAuthorization(Invoice invoice, InvoiceStatus status) {
    log.info("changing internal status for invoice : {} from {} to {}", invoice.getInvoiceNumber(), invoice.getInternalStatus(), status);
    invoice.setInternalStatus(status);
    return invoiceRepository.save(invoice);
  }

  @Override
  public List<Invoice> getInvoicesByStatus(InvoiceStatus status) {
    return invoiceRepository.findByStatus(status);
  }

  /**
   * Once every trip on the invoice has reached DOCUMENTS_UPLOADED, the invoice goes to
   * READY_FOR_APPROVAL when it has no annexure. With an annexure it goes to internal
   * ANNEXURE_PENDING and gets a scheduled accumulation task. Otherwise the pending trips are only
   * logged.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void markInvoiceAsAnnexurePending(Invoice invoice) {
    log.info("Inside mark invoice number : {} annexure pending", invoice.getInvoiceNumber());
    // The component list is cast to trip details and filtered to trips whose status order is below
    // DOCUMENTS_UPLOADED.
    List<InvoiceTripDetails> documentsNotUploadedTrips = ((List<InvoiceTripDetails>) invoiceComponentService
            .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.TRIP))
            .stream().filter(invoiceTripDetails -> invoiceTripDetails.getStatus()
                    .getOrder() < ComponentStatus.DOCUMENTS_UPLOADED.getOrder())
            .collect(Collectors.toList());
    if (CollectionUtils.isEmpty(documentsNotUploadedTrips)) {
      if (invoice.getAnnexureCode() == null) {
        changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.READY_FOR_APPROVAL);
        // invoice.getStatus() is read before the call, so the ledger's from-state is the public
        // status before the change. The line above changed only the internal status.
        changeInvoiceStatusWithoutAuthorization(invoice, invoice.getStatus(), InvoiceStatus.READY_FOR_APPROVAL);
      } else {
        changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.ANNEXURE_PENDING);
        // Schedules the annexure accumulation work. The payload is the invoice number, and the
        // handler is named by the string "annexureAccumulationHandler".
        ScheduleTask scheduleTask = new ScheduleTask();
        scheduleTask.setTaskType(TaskType.ANNEXURE_ACCUMULATION);
        scheduleTask.setTaskStatus(TaskStatus.SCHEDULED);
        scheduleTask.setEmailTriggered(Boolean.FALSE);
        scheduleTask.setHandlerClass("annexureAccumulationHandler");
        scheduleTask.setPayload(invoice.getInvoiceNumber());
        // Gson serialises the empty map as "{}", so the task starts with an empty milestone
        // object.
        scheduleTask.setServiceMilestone(new Gson().toJson(new HashMap<String, String>()));
        scheduleTaskService.create(scheduleTask);
      }
    } else {
      // Each trip that has not finished uploading is logged, and the invoice is left unchanged.
      documentsNotUploadedTrips.forEach(t -> {
        log.info("Pending trip for invoice number : {} to upload documents: {}, trip status: {}",
                invoice.getInvoiceNumber(), t.getTripId(), t.getStatus());
        log.info("Not marking invoice number : {} annnexure pending",
                invoice.getInvoiceNumber());
      });
    }
  }

  /**
   * Writes the ledger row directly, without the approval service, stamped with the current time
   * and "By System". State codes and state names both use the enum name.
   */
  @Override
  public Invoice changeInvoiceStatusWithoutAuthorization(Invoice invoice, InvoiceStatus fromStatus, InvoiceStatus toStatus) {
    EntityActionLedger entityActionLedger =
            EntityActionLedger.builder()
                    .entityCode(invoice.getInvoiceNumber())
                    .entityType(EntityType.INVOICE.name())
                    .fromStateCode(fromStatus.name())
                    .fromStateName(fromStatus.name())
                    .toStateCode(toStatus.name())
                    .toStateName(toStatus.name())
                    .createdTimestamp(DateTime.now())
                    .createdBy("By System")
                    .build();

    // The ledger row is saved before the invoice. Both saves run without a @Transactional
    // annotation on this method.
    invoice.setStatus(toStatus);
    entityActionLedgerRepository.save(entityActionLedger);
    return invoiceRepository.save(invoice);
  }

  /**
   * Marks every trip on the invoice BILLED at the billing client, then moves each trip component
   * to DOCUMENTS_REQUESTED and saves them through createAll.
   */
  @Override
  public void sendDocumentPreparationRequestForTrips(Long id, String serviceType) {

    List<InvoiceTripDetails> components = invoiceComponentService
            .getByInvoiceIdAndComponentType(id, ComponentType.TRIP);

    List<String> associatedTripIds = components.stream()
            .map(InvoiceTripDetails::getTripId).collect(Collectors.toList());

    List<InvoiceTripDetails> mappingsToSave = Lists.newArrayList();

    // The status call is made before the components are updated.
    primeBillingClient.changeTripStatus(serviceType,
            new TripBookStatusUpdateDto(associatedTripIds, TripBookStatus.BILLED));

    for (InvoiceTripDetails currentComponent : components) {
      currentComponent.setStatus(ComponentStatus.DOCUMENTS_REQUESTED);
      mappingsToSave.add(currentComponent);
    }
    invoiceComponentService.createAll(mappingsToSave);
  }



  /**
   * Builds a QUEUED trip sub-task and passes it to createOrUpdateBatch. The id of the returned
   * task is then used as the parent's child entry.
   */
  @SuppressWarnings("ParameterNumber")
  private PrimeInvoicingTask createPrimeInvoicingSubTask(List<String> tripIds,
                                                         List<UnbilledTripDTO> unbilledTrips, Long
                                                             fromDate, Long toDate,
                                                         String customState,
                                                         String clientCode, String clientState,
                                                         String dortavikState, String clientAddressHash,
                                                         String parentId, String serviceType,
                                                         String gstApplicability) {
    return invoiceCreationTaskService.createOrUpdateBatch(PrimeInvoicingTask.builder()
        .clientCode(clientCode)
        .tripIds(tripIds)
        .customState(customState)
        .gstApplicability(gstApplicability)
        .serviceType(serviceType)
        .from(fromDate)
        .to(toDate)
        .dortavikState(dortavikState)
        .clientState(clientState)
        .clientAddressHash(clientAddressHash)
        .parentTaskId(parentId)
        .invoiceCreationTaskStatus(InvoiceCreationTaskStatus.QUEUED)
        .unbilledTrips(unbilledTrips)
        .build());
  }

  /**
   * Consignment counterpart of createPrimeInvoicingSubTask, with consignment ids and unbilled
   * consignments in place of trips.
   */
  @SuppressWarnings("ParameterNumber")
  private ZoomCorporateInvoicingTask createZoomInvoicingSubTask(List<String> consignmentIds,
                                                                List<UnbilledConsignmentDTO> consignments, Long
                                                                    fromDate, Long toDate,
                                                                String customState,
                                                                String clientCode, String clientState,
                                                                String dortavikState, String clientAddressHash,
                                                                String parentId, String serviceType,
                                                                String gstApplicability) {
    return invoiceCreationTaskService.createOrUpdateBatch(ZoomCorporateInvoicingTask.builder()
            .clientCode(clientCode)
            .consignmentIds(consignmentIds)
            .customState(customState)
            .gstApplicability(gstApplicability)
            .serviceType(serviceType)
            .from(fromDate)
            .to(toDate)
            .dortavikState(dortavikState)
            .clientState(clientState)
            .clientAddressHash(clientAddressHash)
            .parentTaskId(parentId)
            .invoiceCreationTaskStatus(InvoiceCreationTaskStatus.QUEUED)
            .unbilledConsignments(consignments)
            .build());
  }

  /**
   * For one client, splits the trips into one sub-task per client state, from-state and client
   * address hash, then registers the sub-tasks on the parent and marks the trips
   * BILLING_IN_PROGRESS. The client's GST applicability decides the client state: a fixed state,
   * the from-state, or the trip's to-state.
   */
  @SuppressWarnings("ParameterNumber")
  private List<PrimeInvoicingTask> _doGetPrimeInvoicingTasks(ParentInvoicingTask parentInvoicingTask,
                                                             Long fromDate,
                                                             Long toDate,
                                                             String customState, String clientCode,
                                                             List<UnbilledTripDTO> unbilledTripDTOS,
                                                             String serviceType) {
    List<PrimeInvoicingTask> invoicingTasks = Lists.newArrayList();
    log.info("Registering invoice task: Client {},  ", clientCode);
    log.info("Going to create task.");
    Map<String, List<UnbilledTripDTO>> dortavikStateVsUnbilledTrips = Maps.newHashMap();
    // The first grouping is by from-state code. The DESTINATION case does not use it and regroups
    // by state pair instead.
    unbilledTripDTOS.forEach(unbilledTrip -> dortavikStateVsUnbilledTrips
            .computeIfAbsent(unbilledTrip.getFromStateCode(), k -> new ArrayList<>())
            .add(unbilledTrip));
    GstApplicability gstApplicability = clientService.getGstApplicability(clientCode);
    List<String> tripIds = Lists.newArrayList();
    String clientState = null;
    // Switching on a null GstApplicability throws NullPointerException. A value with no case
    // creates no sub-tasks, but the parent is still updated and the trips are still marked below.
    switch (gstApplicability) {
      // Every trip shares the client's one fixed state. For example, trips A and B from S1 at
      // address H1 and trip C from S2 at H1 give two tasks: [A, B] and [C].
      case FIXED:
        clientState = clientService.getClientFixedState(clientCode);
        for (String dortavikState : dortavikStateVsUnbilledTrips.keySet()) {
          List<UnbilledTripDTO> unbilledTrips = dortavikStateVsUnbilledTrips.get(dortavikState);
          // groupingBy throws NullPointerException if a trip has a null client address hash.
          Map<String, List<UnbilledTripDTO>> tripsGroupedByClientAddress = unbilledTrips.stream().collect(Collectors.groupingBy(UnbilledTripDTO::getClientAddressHash));
          for (Map.Entry<String, List<UnbilledTripDTO>> entry : tripsGroupedByClientAddress.entrySet()) {
            tripIds = entry.getValue().stream().map(UnbilledTripDTO::getTripId).collect(Collectors.toList());
            invoicingTasks.add(createPrimeInvoicingSubTask(tripIds, entry.getValue(), fromDate, toDate, customState,
                    clientCode, clientState, dortavikState, entry.getKey(), parentInvoicingTask.getId(), serviceType, gstApplicability.name()));
          }
        }
        break;
      // The client state equals the from-state of each group.
      case ORIGIN:
        for (String dortavikState : dortavikStateVsUnbilledTrips.keySet()) {
          clientState = dortavikState;
          List<UnbilledTripDTO> unbilledTrips = dortavikStateVsUnbilledTrips.get(dortavikState);
          Map<String, List<UnbilledTripDTO>> tripsGroupedByClientAddress = unbilledTrips.stream().collect(Collectors.groupingBy(UnbilledTripDTO::getClientAddressHash));
          for (Map.Entry<String, List<UnbilledTripDTO>> entry : tripsGroupedByClientAddress.entrySet()) {
            tripIds = entry.getValue().stream().map(UnbilledTripDTO::getTripId).collect(Collectors.toList());
            invoicingTasks.add(createPrimeInvoicingSubTask(tripIds, entry.getValue(), fromDate, toDate, customState,
                    clientCode, clientState, dortavikState, entry.getKey(), parentInvoicingTask.getId(), serviceType, gstApplicability.name()));
          }
        }
        break;
      // Trips are grouped by the pair (from-state, to-state). Key 0 is then read back as the
      // from-state and key 1 as the client state.
      case DESTINATION:
        Map<MultiKey, List<UnbilledTripDTO>> distinctOriginDestinationForTrips = Maps.newHashMap();
        unbilledTripDTOS.forEach(unbilledTrip -> invoiceUtils
                .addMultiKeyAndValue(distinctOriginDestinationForTrips,
                        new MultiKey(unbilledTrip.getFromStateCode(),
                                unbilledTrip.getToStateCode()), unbilledTrip));
        Iterator iterator = distinctOriginDestinationForTrips.keySet().iterator();
        while (iterator.hasNext()) {
          MultiKey multiKey = (MultiKey) iterator.next();
          String dortavikState = (String) multiKey.getKey(0);
          clientState = (String) multiKey.getKey(1);
          List<UnbilledTripDTO> unbilledTrips = distinctOriginDestinationForTrips.get(multiKey);
          Map<String, List<UnbilledTripDTO>> tripsGroupedByClientAddress = unbilledTrips.stream().collect(Collectors.groupingBy(UnbilledTripDTO::getClientAddressHash));
          for (Map.Entry<String, List<UnbilledTripDTO>> entry : tripsGroupedByClientAddress.entrySet()) {
            tripIds = entry.getValue().stream().map(UnbilledTripDTO::getTripId).collect(Collectors.toList());
            invoicingTasks.add(createPrimeInvoicingSubTask(tripIds, entry.getValue(), fromDate, toDate, customState,
                    clientCode, clientState, dortavikState, entry.getKey(), parentInvoicingTask.getId(), serviceType, gstApplicability.name()));
          }
        }
        break;
      default:
        break;
    }
    // Each sub-task becomes a QUEUED child entry on the parent, listing its trip ids.
    invoicingTasks.forEach(task -> {
      InvoicingTaskDTO invoicingTaskDTO = InvoicingTaskDTO.builder()
              .taskId(task.getId())
              .componentIds(task.getTripIds())
              .status(InvoiceCreationTaskStatus.QUEUED)
              .build();
      parentInvoicingTask.addChildTask(invoicingTaskDTO);
    });
    // This method runs once per client, so the parent is saved once per client, and each save
    // holds the children added so far.
    parentInvoicingTask.setStatus(InvoiceCreationTaskStatus.QUEUED);
    invoiceCreationTaskService.update(parentInvoicingTask);
    // One call marks every trip of this client BILLING_IN_PROGRESS, across all of its sub-tasks.
    primeBillingClient.changeTripStatus(serviceType,
            new TripBookStatusUpdateDto(unbilledTripDTOS.stream().map(UnbilledTripDTO::getTripId).collect(Collectors.toList()), TripBookStatus.BILLING_IN_PROGRESS));
    return invoicingTasks;
  }

  /**
   * Consignment counterpart of _doGetPrimeInvoicingTasks, with the same GST-based grouping by
   * state and client address hash.
   */
  @SuppressWarnings("ParameterNumber")
  private List<ZoomCorporateInvoicingTask> _doGetZoomInvoicingTasks(ParentInvoicingTask parentInvoicingTask,
                                                             Long fromDate,
                                                             Long toDate,
                                                             String customState, String clientCode,
                                                             List<UnbilledConsignmentDTO> unbilledConsignmentsDTOs,
                                                             String serviceType) {
    List<ZoomCorporateInvoicingTask> invoicingTasks = Lists.newArrayList();
    log.info("Registering invoice task: Client {},  ", clientCode);
    log.info("Going to create task.");
    Map<String, List<UnbilledConsignmentDTO>> dortavikStateVsUnbilledConsignments = Maps.newHashMap();
    unbilledConsignmentsDTOs.forEach(unbilledConsignment -> dortavikStateVsUnbilledConsignments
            .computeIfAbsent(unbilledConsignment.getFromStateCode(), k -> new ArrayList<>())
            .add(unbilledConsignment));
    GstApplicability gstApplicability = clientService.getGstApplicability(clientCode);
    List<String> cnBookIds = Lists.newArrayList();
    String clientState = null;
    switch (gstApplicability) {
      // A single fixed client state applies, and the groups are split by from-state and then by
      // address hash.
      case FIXED:
        clientState = clientService.getClientFixedState(clientCode);
        for (String dortavikState : dortavikStateVsUnbilledConsignments.keySet()) {
          List<UnbilledConsignmentDTO> unbilledConsignments = dortavikStateVsUnbilledConsignments.get(dortavikState);
          Map<String, List<UnbilledConsignmentDTO>> consignmentsGroupedByClientAddress = unbilledConsignments.stream().collect(Collectors.groupingBy(UnbilledConsignmentDTO::getClientAddressHash));
          for (Map.Entry<String, List<UnbilledConsignmentDTO>> entry : consignmentsGroupedByClientAddress.entrySet()) {
            cnBookIds = entry.getValue().stream().map(UnbilledConsignmentDTO::getCnBookId).collect(Collectors.toList());
            invoicingTasks.add(createZoomInvoicingSubTask(cnBookIds, entry.getValue(), fromDate, toDate, customState,
                    clientCode, clientState, dortavikState, entry.getKey(), parentInvoicingTask.getId(), serviceType, gstApplicability.name()));
          }
        }
        break;
      // The client state is set to each group's from-state.
      case ORIGIN:
        for (String dortavikState : dortavikStateVsUnbilledConsignments.keySet()) {
          clientState = dortavikState;
          List<UnbilledConsignmentDTO> unbilledConsignments = dortavikStateVsUnbilledConsignments.get(dortavikState);
          Map<String, List<UnbilledConsignmentDTO>> consignmentsGroupedByClientAddress = unbilledConsignments.stream().collect(Collectors.groupingBy(UnbilledConsignmentDTO::getClientAddressHash));
          for (Map.Entry<String, List<UnbilledConsignmentDTO>> entry : consignmentsGroupedByClientAddress.entrySet()) {
            cnBookIds = entry.getValue().stream().map(UnbilledConsignmentDTO::getCnBookId).collect(Collectors.toList());
            invoicingTasks.add(createZoomInvoicingSubTask(cnBookIds, entry.getValue(), fromDate, toDate, customState,
                    clientCode, clientState, dortavikState, entry.getKey(), parentInvoicingTask.getId(), serviceType, gstApplicability.name()));
          }
        }
        break;
      // Consignments are grouped by the pair (from-state, to-state), and the to-state becomes the
      // client state.
      case DESTINATION:
        Map<MultiKey, List<UnbilledConsignmentDTO>> distinctOriginDestinationForCns = Maps.newHashMap();
        unbilledConsignmentsDTOs.forEach(unbilledConsignment -> invoiceUtils
                .addMultiKeyAndValue(distinctOriginDestinationForCns,
                        new MultiKey(unbilledConsignment.getFromStateCode(),
                                unbilledConsignment.getToStateCode()), unbilledConsignment));
        Iterator iterator = distinctOriginDestinationForCns.keySet().iterator();
        while (iterator.hasNext()) {
          MultiKey multiKey = (MultiKey) iterator.next();
          String dortavikState = (String) multiKey.getKey(0);
          clientState = (String) multiKey.getKey(1);
          List<UnbilledConsignmentDTO> unbilledConsignments = distinctOriginDestinationForCns.get(multiKey);
          Map<String, List<UnbilledConsignmentDTO>> consignmentsGroupedByClientAddress = unbilledConsignments.stream().collect(Collectors.groupingBy(UnbilledConsignmentDTO::getClientAddressHash));
          for (Map.Entry<String, List<UnbilledConsignmentDTO>> entry : consignmentsGroupedByClientAddress.entrySet()) {
            cnBookIds = entry.getValue().stream().map(UnbilledConsignmentDTO::getCnBookId).collect(Collectors.toList());
            invoicingTasks.add(createZoomInvoicingSubTask(cnBookIds, entry.getValue(), fromDate, toDate, customState,
                    clientCode, clientState, dortavikState, entry.getKey(), parentInvoicingTask.getId(), serviceType, gstApplicability.name()));
          }
        }
        break;
      default:
        break;
    }
    invoicingTasks.forEach(task -> {
      InvoicingTaskDTO invoicingTaskDTO = InvoicingTaskDTO.builder()
              .taskId(task.getId())
              .componentIds(task.getConsignmentIds())
              .status(InvoiceCreationTaskStatus.QUEUED)
              .build();
      parentInvoicingTask.addChildTask(invoicingTaskDTO);
    });
    // The parent is marked QUEUED and saved again for each client, carrying every child added so
    // far.
    parentInvoicingTask.setStatus(InvoiceCreationTaskStatus.QUEUED);
    invoiceCreationTaskService.update(parentInvoicingTask);
    // The status change is split into batches of 200 consignments, each sent as a separate forced
    // call.
    List<List<UnbilledConsignmentDTO>> unbilledConsignmentDTOLists = Lists.partition(unbilledConsignmentsDTOs, BATCH_SIZE);
    unbilledConsignmentDTOLists.forEach(ubcdl -> zoomBillingClient.changeStatusForced(serviceType,
            new CNBookStatusUpdateDTO(ubcdl.stream().map(UnbilledConsignmentDTO::getCnBookId).collect(Collectors.toList()), CnBookStatus.BILLING_IN_PROGRESS)));
    return invoicingTasks;
  }

  /**
   * Stores the zipped URL on the invoice and saves it, returning the saved instance.
   */
  @Override
  public Invoice addZippedUrl(Invoice invoice, String url) {
    log.info("Adding zipped url {} to invoice {}", url, invoice.getInvoiceNumber());
    invoice.setZippedUrl(url);
    return invoiceRepository.save(invoice);
  }
}
