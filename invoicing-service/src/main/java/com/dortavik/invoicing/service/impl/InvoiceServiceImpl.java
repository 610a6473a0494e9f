/*
 * Implements the invoice operations: manual and bulk invoice creation, filtered paging and CSV
 * export, status changes that take split invoices into account, dispatch and email, zipped
 * downloads of stored files, GST lookup and consignment change-log views. Several public methods
 * first check the caller's role through RoleValidationService. They then load Invoice rows from
 * the repository or DAO and pass the work to the helper, component, upload and notification
 * services. Bulk creation claims a per-client record in Mongo, builds invoicing tasks on a
 * background executor and publishes them. The business context in UserContext decides the service
 * type used in queries and remote calls.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.constants.Constants;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.mongodb.DuplicateKeyException;
import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.concurrent.ContextAwareExecutorFactory;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.enums.StateTransitionResponseCode;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.imports.ImportJobService;
import com.dortavik.finance.service.s3.IS3Service;
import com.dortavik.invoicing.annotation.Lock;
import com.dortavik.invoicing.annotation.Locks;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dao.InvoiceDao;
import com.dortavik.invoicing.dtos.CNBookChangeLogDTO;
import com.dortavik.invoicing.dtos.CreateInvoiceDTO;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.dtos.EmailRequestDTO;
import com.dortavik.invoicing.dtos.FileDTO;
import com.dortavik.invoicing.dtos.InvoiceCNBookDTO;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;
import com.dortavik.invoicing.dtos.InvoiceFilterDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusChangeDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusCheckDTO;
import com.dortavik.invoicing.dtos.ManualInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitInvoiceDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.commonmongo.BulkInvoiceRequest;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.DispatchDetails;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.enums.AnnexurePdf;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.invoicing.enums.InvoiceAction;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.enums.LockNamespace;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.pojo.DispatchedInvoices;
import com.dortavik.invoicing.repository.mysql.InvoiceRepository;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.GSTService;
import com.dortavik.invoicing.service.InvoiceChangeLogDetailsService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceDispatchService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceNotificationService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.service.InvoicingHandlerFactory;
import com.dortavik.invoicing.service.PrimeBillingService;
import com.dortavik.invoicing.service.RoleValidationService;
import com.dortavik.invoicing.service.ZoomBillingService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.prime.billing.dto.tripbook.TripBookAnnexureDto;
import com.dortavik.resource.access.dto.UrlDto;
import com.dortavik.zoom.billing.dto.ChangeLogDTO;
import com.dortavik.zoom.billing.dto.ConsignmentBookDTO;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;
import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class InvoiceServiceImpl implements InvoiceService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceServiceImpl.class);

  @Autowired
  private InvoiceRepository invoiceRepository;

  @Autowired
  private ClientService clientService;

  @Autowired
  private PrimeBillingClient primeBillingClient;

  @Autowired
  private InvoiceDao invoiceDao;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Autowired
  private InvoiceDispatchService invoiceDispatchService;

  @Autowired
  private InvoiceNotificationService invoiceNotificationService;

  @Autowired
  private ImportJobService importJobService;

  @Autowired
  private InvoiceHelperService invoiceHelperService;

  @Autowired
  private CommonHelperService commonHelperService;

  @Autowired
  private InvoiceUploadService invoiceUploadService;

  @Autowired
  private IS3Service s3Service;

  @Autowired
  private InvoiceSettingService invoiceSettingService;

  @Autowired
  private GSTService gstService;

  @Autowired
  private InvoicingHandlerFactory invoicingHandlerFactory;

  @Autowired
  private InvoiceChangeLogDetailsService invoiceChangeLogDetailsService;

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  @Autowired
  private RoleValidationService roleValidationService;

  @Autowired
  private PrimeBillingService primeBillingService;

  @Autowired
  private ZoomBillingService zoomBillingService;

  @Autowired
  private InvoiceCreationTaskService invoiceCreationTaskService;

  @Autowired
  private MongoRepoHelper mongoRepoHelper;

  @Autowired
  private ContextAwareExecutorFactory contextAwareExecutorFactory;

  @Value("${finance.aws.bucket}")
  private String s3BucketName;

  /**
   * Base of the links built by downloadAllDocuments, to which the download path, the encrypted URL
   * and the file name are appended.
   */
  @Value("${public.access.resource.url}")
  private String publicAccessResourceUrl;

  /**
   * Header row for exportInvoiceDetails. CSV columns are matched by position, so these 16 names
   * must stay in the order of the values InvoiceDTO.getDataForCsv returns for each row.
   */
  private static final Object[] EXPORT_HEADERS = {
    "Invoice Number",
    "Linked Invoice Number",
    "Invoice type",
    "Client Code",
    "Client Name",
    "Status",
    "Base Amount",
    "IGST",
    "SGST",
    "CGST",
    "UGST",
    "Total Amount",
    "Created At",
    "Approved At",
    "Emailed At",
    "Dispatched At"};

  /**
   * Needs the edit-invoice role; the count is delegated, with the component ids unchanged, to the
   * handler the factory returns.
   */
  @Override
  public Map<String, Integer> getInvoiceCount(List<String> componentIds) {
    roleValidationService.validateRole(InvoiceAction.EDIT_INVOICE_ACTIONS);
    return invoicingHandlerFactory.getHandler().getInvoiceCount(componentIds);
  }

  /**
   * Needs the edit-invoice role; all three arguments are passed unchanged to the handler the
   * factory returns, which does the actual creation.
   */
  @Override
  public void createAsync(
      CreateInvoiceDTO createInvoiceDTO, String customState, boolean autoInvoicing) {
    roleValidationService.validateRole(InvoiceAction.EDIT_INVOICE_ACTIONS);
    invoicingHandlerFactory
        .getHandler()
        .createAsync(createInvoiceDTO, customState, autoInvoicing);
  }

  /**
   * Starts bulk invoice creation for the unbilled trips that match the filters and returns before
   * any invoice exists; the work runs on an executor taken from contextAwareExecutorFactory under
   * this class's name. Exactly one client code is expected: more than one is refused here, and an
   * empty list fails at iterator().next().
   */
  @Override
  public void createInvoiceForAllTrips(
      final List<String> clientCodes,
      final List<ServiceType> serviceTypes,
      final List<String> originCities,
      final List<String> destinationCities,
      final List<String> tripIds,
      final List<Long> tripBookIds,
      final TripType tripType,
      final List<FreightType> freightTypes,
      final List<String> vehicleTypes,
      Long fromDate,
      Long toDate,
      final DateRangeBasis dateRangeBasis,
      final String customState) {
    if (clientCodes.size() > 1) {
      throw new InvoicingException("Bulk Request can only be processed for one client at a time.");
    }
    // Service type and client code are resolved on the request thread and captured by the
    // Runnable, so the background task uses values taken from the caller's business context.
    String serviceType =
        CommonUtils.businessContextIntoServiceType(UserContext.current().getBusinessContext())
            .name();
    String clientCode = clientCodes.iterator().next();
    // The lock record is keyed by client code together with service type, and its existence is
    // what blocks a second bulk request for that key.
    String bulkInvoiceLockId = mongoRepoHelper.getBulkInvoiceLockId(clientCode, serviceType);
    BulkInvoiceRequest bulkRequestById = mongoRepoHelper.findBulkRequestById(bulkInvoiceLockId);
    if (bulkRequestById != null) {
      throw new InvoicingException("A bulk request for this client is already under process.");
    }
    // The lookup above gives a quick refusal when a record already exists. The create can still
    // fail with a duplicate key when two requests pass the lookup together, and that failure gets
    // the same refusal. Any other failure ends the call before the task is submitted, so no work
    // starts without the record.
    try {
      mongoRepoHelper.createBulkRequest(BulkInvoiceRequest.builder().id(bulkInvoiceLockId).build());
    } catch (DuplicateKeyException duplicateKeyException) {
      throw new InvoicingException("A bulk request for this client is already under process.");
    } catch (Exception exception) {
      log.error(
          "Exception occured while creating bulk request : {}",
          ExceptionUtils.getFullStackTrace(exception));
      throw new InvoicingException("Unable to create bulk request.");
    }
    // The bulk request record is removed when the parent task completes, or below when no tasks
    // are made. Until then, further bulk requests for this client are refused.
    contextAwareExecutorFactory
        .getExecutor(getClass().getName())
        .submit(
            new Runnable() {
              @Override
              public void run() {
                // First batch of unbilled trips for the given filters; an empty result skips the
                // loop and leaves the parent task with no children.
                List<UnbilledTripDTO> unbilledTripDTOs =
                    primeBillingService.fetchAllUnbilledTripDTOsByFilter(
                        clientCodes,
                        serviceTypes,
                        originCities,
                        destinationCities,
                        tripIds,
                        tripBookIds,
                        tripType,
                        freightTypes,
                        vehicleTypes,
                        fromDate,
                        toDate,
                        dateRangeBasis,
                        false);
                // The parent task is created even when nothing is unbilled, so each run leaves a
                // parent record that child tasks point to.
                ParentInvoicingTask parentInvoicingTask =
                    invoiceCreationTaskService.create(
                        serviceType, InvoiceCreationSource.BULK, clientCode);
                // Each pass turns the current unbilled trips into child tasks and then fetches
                // again with the same filters. The loop ends when a fetch comes back empty or when
                // a pass builds no tasks from its batch.
                while (CollectionUtils.isNotEmpty(unbilledTripDTOs)) {
                  List<PrimeInvoicingTask> primeInvoicingTasks =
                      invoiceHelperService.getPrimeInvoicingTasks(
                          parentInvoicingTask, unbilledTripDTOs, fromDate, toDate, customState,
                          true);
                  if (CollectionUtils.isEmpty(primeInvoicingTasks)) {
                    break;
                  }
                  unbilledTripDTOs =
                      primeBillingService.fetchAllUnbilledTripDTOsByFilter(
                          clientCodes,
                          serviceTypes,
                          originCities,
                          destinationCities,
                          tripIds,
                          tripBookIds,
                          tripType,
                          freightTypes,
                          vehicleTypes,
                          fromDate,
                          toDate,
                          dateRangeBasis,
                          false);
                }
                // Child tasks are read back by parent id rather than collected in the loop, so the
                // published list is whatever was stored for this parent. When it is empty, the
                // bulk record is deleted and an empty list is still passed to
                // publishInvoicingTasksForPrime.
                List<PrimeInvoicingTask> childTasksForPrime =
                    invoiceCreationTaskService.getChildTasksForPrime(parentInvoicingTask.getId());
                if (childTasksForPrime.isEmpty()) {
                  mongoRepoHelper.deleteBulkRequest(bulkInvoiceLockId);
                }
                log.info(
                    "Total {} child tasks created for parent {}",
                    childTasksForPrime.size(),
                    parentInvoicingTask.getId());
                invoiceUtils.publishInvoicingTasksForPrime(childTasksForPrime, serviceType);
              }
            });
  }

  /**
   * Same flow as createInvoiceForAllTrips, but for consignments, with an additional INVOICE_TASK
   * lock keyed by the first client code of the request.
   */
  @Override
  @Locks(@Lock(ns = LockNamespace.INVOICE_TASK, key = "#{#args[0].clientCodes.get(0)}"))
  public void createInvoiceForAllConsignments(
      final ConsignmentFilterRequestDTO consignmentFilterRequestDTO, final String customState) {
    if (consignmentFilterRequestDTO.getClientCodes().size() > 1) {
      throw new InvoicingException("Bulk Request can only be processed for one client at a time.");
    }
    String serviceType =
        CommonUtils.businessContextIntoServiceType(UserContext.current().getBusinessContext())
            .name();
    String clientCode = consignmentFilterRequestDTO.getClientCodes().iterator().next();
    String bulkInvoiceLockId = mongoRepoHelper.getBulkInvoiceLockId(clientCode, serviceType);
    BulkInvoiceRequest bulkRequestById = mongoRepoHelper.findBulkRequestById(bulkInvoiceLockId);
    if (bulkRequestById != null) {
      throw new InvoicingException("A bulk request for this client is already under process.");
    }
    try {
      mongoRepoHelper.createBulkRequest(BulkInvoiceRequest.builder().id(bulkInvoiceLockId).build());
    } catch (DuplicateKeyException duplicateKeyException) {
      throw new InvoicingException("A bulk request for this client is already under process.");
    } catch (Exception exception) {
      log.error(
          "Exception occured while creating bulk request : {}",
          ExceptionUtils.getFullStackTrace(exception));
      throw new InvoicingException("Unable to create bulk request.");
    }
    contextAwareExecutorFactory
        .getExecutor(getClass().getName())
        .submit(
            new Runnable() {
              @Override
              public void run() {
                // The caller's filter DTO is switched to UNBILLED inside the task, so any status
                // filter it carried is replaced, and the DTO changes after the request has
                // returned.
                List<CnBookStatus> cnBookStatuses = new ArrayList<>();
                cnBookStatuses.add(CnBookStatus.UNBILLED);
                consignmentFilterRequestDTO.setStatuses(cnBookStatuses);
                // Every fetch below asks for page 1. Because of the UNBILLED filter, each pass
                // sees whichever consignments are still unbilled, and the loop ends on an empty
                // page or on a pass that builds no tasks.
                int pageNumber = 1;

                List<UnbilledConsignmentDTO> unbilledConsignmentDTOs =
                    zoomBillingService.fetchPaginatedConsignments(
                        consignmentFilterRequestDTO, pageNumber);
                ParentInvoicingTask parentInvoicingTask =
                    invoiceCreationTaskService.create(
                        serviceType, InvoiceCreationSource.BULK, clientCode);
                while (CollectionUtils.isNotEmpty(unbilledConsignmentDTOs)) {
                  // The request's createdFrom and createdTo stand in the place of the from and to
                  // dates that the trip flow passes to getPrimeInvoicingTasks.
                  List<ZoomCorporateInvoicingTask> zoomCorporateInvoicingTasks =
                      invoiceHelperService.getZoomCorporateInvoicingTasks(
                          parentInvoicingTask,
                          unbilledConsignmentDTOs,
                          consignmentFilterRequestDTO.getCreatedFrom(),
                          consignmentFilterRequestDTO.getCreatedTo(),
                          customState,
                          true);
                  if (CollectionUtils.isEmpty(zoomCorporateInvoicingTasks)) {
                    break;
                  }
                  unbilledConsignmentDTOs =
                      zoomBillingService.fetchPaginatedConsignments(
                          consignmentFilterRequestDTO, pageNumber);
                }
                // As in the trip flow, the bulk record is removed only when no child task was
                // stored. An empty list is still passed to publishing.
                List<ZoomCorporateInvoicingTask> childTasksForZoom =
                    invoiceCreationTaskService.getChildTasksForZoom(parentInvoicingTask.getId());
                if (childTasksForZoom.isEmpty()) {
                  mongoRepoHelper.deleteBulkRequest(bulkInvoiceLockId);
                }
                log.info(
                    "Total {} child tasks created for parent {}",
                    childTasksForZoom.size(),
                    parentInvoicingTask.getId());
                invoiceUtils.publishInvoicingTasksForZoom(childTasksForZoom, serviceType);
              }
            });
  }

  /**
   * Builds one manual invoice. The client must exist, the address hash is resolved and checked by
   * invoiceUtils.validateRequest, and invoice settings must exist; each failure raises
   * InvoicingException. The stored invoice is then rendered and uploaded as a PDF before it is
   * converted for the response.
   */
  @Override
  public InvoiceDTO createManual(ManualInvoiceDTO manualInvoiceDTO) {
    roleValidationService.validateRole(InvoiceAction.EDIT_INVOICE_ACTIONS);
    if (clientService.getClientDetails(manualInvoiceDTO.getClientCode()) == null) {
      throw new InvoicingException(
          "No client with code " + manualInvoiceDTO.getClientCode() + " exists.");
    }
    ClientDTO.ClientAddressDTO clientAddress =
        clientService.getClientAddress(manualInvoiceDTO.getClientAddressHash());
    invoiceUtils.validateRequest(manualInvoiceDTO, clientAddress);
    // The sanitized address and the address's GST percentage are copied into the DTO because
    // populateInvoice reads the DTO, so these setters must stay ahead of the invoice build.
    manualInvoiceDTO.setClientAddress(clientService.getSanitizedAddress(clientAddress));
    manualInvoiceDTO.setClientGstPercentage(clientAddress.getGstPercentage());

    InvoiceSetting settings = invoiceSettingService.getSettings(manualInvoiceDTO.getClientCode());
    if (settings == null) {
      throw new InvoicingException("No active contract exists");
    }
    // When displayClientLegalName is true, the client's legal entity name is used. Otherwise the
    // address's billing legal entity name is used, or an empty string when that is null.
    // BooleanUtils.isTrue treats a null flag as false.
    manualInvoiceDTO.setClientName(
        BooleanUtils.isTrue(settings.getDisplayClientLegalName())
            ? clientService.getClientLegalEntityName(manualInvoiceDTO.getClientCode())
            : clientAddress.getBillingLegalEntityName() == null
                ? ""
                : clientAddress.getBillingLegalEntityName());
    // The attachments go only to createManualInvoice; the PDF step afterwards receives the same
    // descriptions again together with the saved invoice.
    Invoice invoice =
        invoiceHelperService.createManualInvoice(
            invoiceUtils.populateInvoice(manualInvoiceDTO),
            manualInvoiceDTO.getDescriptions(),
            manualInvoiceDTO.getAttachments());
    invoiceUploadService.generateAndUploadManualInvoice(invoice, manualInvoiceDTO.getDescriptions());
    return convert(invoice);
  }

  @Override
  public Invoice save(Invoice invoice) {
    return invoiceRepository.save(invoice);
  }

  @Override
  public Iterable<Invoice> saveAll(List<Invoice> invoices) {
    return invoiceRepository.saveAll(invoices);
  }

  /**
   * Returns null when no row matches; dispatch, downloadTripDocuments and
   * forceGeneratePdfAndUpload turn that into an InvoicingException.
   */
  @Override
  public Invoice getInvoiceByNumber(String invoiceNumber) {
    return invoiceRepository.findByInvoiceNumber(invoiceNumber);
  }

  /**
   * Numbers with no row are simply missing from the result, which is why the download methods skip
   * unknown numbers silently.
   */
  @Override
  public List<Invoice> getInvoiceByNumberIn(Collection<String> invoiceNumbers) {
    return invoiceRepository.findByInvoiceNumberIn(invoiceNumbers);
  }

  @Override
  @Transactional
  public PaginatedResponse<InvoiceDTO> getPaginatedInvoiceByFilters(
      InvoiceFilterDTO invoiceFilterDTO, Integer pageNumber, Integer pageSize) {
    // Out-of-range paging is corrected rather than rejected. A page of 0 or -3 becomes 1, and a
    // size of 0 or above MAX_PAGE_SIZE falls back to DEFAULT_PAGE_SIZE.
    pageNumber = pageNumber < 1 ? 1 : pageNumber;
    pageSize = (pageSize >= 1 && pageSize <= Constants.MAX_PAGE_SIZE) ? pageSize : Constants.DEFAULT_PAGE_SIZE;

    // ServiceType.valueOf throws IllegalArgumentException when no ServiceType constant has the
    // same name as the business context.
    ServiceType serviceType = ServiceType.valueOf(UserContext.current().getBusinessContext().name());
    Long count =
        invoiceDao.getInvoiceCountByFilters(
            invoiceFilterDTO.getClientCodes(),
            invoiceFilterDTO.getStatuses(),
            serviceType,
            invoiceFilterDTO.getInvoiceNumbers(),
            invoiceFilterDTO.getFromDate(),
            invoiceFilterDTO.getToDate());
    // The count query runs first, so an empty result skips both the page query and the conversion;
    // either way the response carries the corrected page values.
    if (count > 0) {
      List<InvoiceDTO> dtos = getByFilters(invoiceFilterDTO.getClientCodes(),
          invoiceFilterDTO.getStatuses(),
          serviceType,
          invoiceFilterDTO.getInvoiceNumbers(),
          invoiceFilterDTO.getFromDate(),
          invoiceFilterDTO.getToDate(),
          pageNumber,
          pageSize);
      return new PaginatedResponse<>(dtos, count, pageNumber, pageSize);
    }
    return new PaginatedResponse<>(new ArrayList<>(), count, pageNumber, pageSize);
  }

  @Override
  @Transactional
  public List<InvoiceDTO> getByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType, List<String> invoiceNumbers, Long fromDate, Long toDate,
      Integer pageNumber, Integer pageSize) {
    // The rows are converted with percolateAction true, so every DTO from this method also gets
    // its status-to-action map filled.
    List<Invoice> invoices =
        invoiceDao.getInvoiceByFilters(
            clientCodes,
            statuses,
            serviceType,
            invoiceNumbers,
            fromDate,
            toDate,
            pageNumber,
            pageSize);
    return convert(invoices, true);
  }

  /**
   * Converts the invoices in input order. When percolateAction is true, percolateStatusActionMap
   * fills each DTO's statusToAction first, and then the REJECTED entry of every rejected invoice
   * takes that invoice's own remarks. The fill must come first, because the loop reads the map it
   * creates. When percolateAction is false, both steps are skipped.
   */
  @Override
  public List<InvoiceDTO> convert(List<Invoice> invoices, boolean percolateAction) {
    List<InvoiceDTO> invoiceDTOS = new ArrayList<>();
    // Keyed by invoice number; if the list holds the same number twice, the later rejected
    // invoice's remarks are used.
    Map<String, Invoice> rejectedInvoices = Maps.newHashMap();
    if (!CollectionUtils.isEmpty(invoices)) {
      invoices.forEach(
          i -> {
            if (InvoiceStatus.REJECTED.equals(i.getStatus())) {
              rejectedInvoices.put(i.getInvoiceNumber(), i);
            }
            invoiceDTOS.add(convert(i));
          });
    }
    if (percolateAction) {
      commonHelperService.percolateStatusActionMap(invoiceDTOS, EntityType.INVOICE);
      invoiceDTOS.forEach(
          invoiceDTO -> {
            if (rejectedInvoices.get(invoiceDTO.getInvoiceNumber()) != null) {
              Map<String, EntityActionLedgerDTO> statusToAction = invoiceDTO.getStatusToAction();
              EntityActionLedgerDTO entityActionLedgerDTO =
                  statusToAction.get(InvoiceStatus.REJECTED.name());
              entityActionLedgerDTO.setRemarks(
                  rejectedInvoices.get(invoiceDTO.getInvoiceNumber()).getRemarks());
              statusToAction.put(InvoiceStatus.REJECTED.name(), entityActionLedgerDTO);
              invoiceDTO.setStatusToAction(statusToAction);
            }
          });
    }
    return invoiceDTOS;
  }

  /**
   * Each invoice costs one component-count call and one client lookup, so converting a page of N
   * invoices makes 2N service calls. The creation time is returned as epoch milliseconds through
   * getTime.
   */
  @Override
  public InvoiceDTO convert(Invoice invoice) {
    Integer numberOfComponents = invoiceComponentService.getNumberOfComponents(invoice.getId());
    return InvoiceDTO.builder()
        .invoiceNumber(invoice.getInvoiceNumber())
        .type(invoice.getInvoiceType().name())
        .clientCode(invoice.getClientCode())
        .clientName(clientService.getClientDetails(invoice.getClientCode()).getLegalEntityName())
        .createdAt(invoice.getCreatedAt().getTime())
        .createdBy(invoice.getCreatedBy())
        .status(invoice.getStatus())
        .baseAmount(invoice.getBaseAmount())
        .igst(invoice.getIgst())
        .sgst(invoice.getSgst())
        .cgst(invoice.getCgst())
        .ugst(invoice.getUgst())
        .totalAmount(invoice.getTotalAmount())
        .remarks(invoice.getRemarks())
        .numberOfComponents(numberOfComponents)
        .url(invoice.getUrl())
        .build();
  }

  /**
   * Read-only transaction. Because noRollbackFor is set to Exception, the InvoicingException for
   * an unknown number does not mark the transaction for rollback. Components are looked up by the
   * invoice's id, not by its number.
   */
  @Override
  @Transactional(
      propagation = Propagation.REQUIRED,
      readOnly = true,
      noRollbackFor = Exception.class)
  public InvoiceComponentDTO getComponentsForInvoice(String invoiceNumber) {
    Invoice currentInvoice = getInvoiceByNumber(invoiceNumber);
    if (currentInvoice == null) {
      log.error("Invoice {} not found.", invoiceNumber);
      throw new InvoicingException("No invoice with this number found.");
    }
    return invoiceComponentService.getComponentsForInvoice(currentInvoice.getId());
  }

  /**
   * Passed unchanged to the handler the factory returns.
   */
  @Override
  public void createSplitInvoice(SplitInvoiceDTO splitInvoiceDTO) {
    invoicingHandlerFactory.getHandler().createSplitInvoice(splitInvoiceDTO);
  }

  /**
   * Needs the approve role. Outside ZOOM_CORPORATE, the requested set is first widened by
   * changeStatusCheck to take in split-invoice partners and then narrowed by
   * sanitizeInvoiceStatusChangeRequest. In ZOOM_CORPORATE the set is used as sent. The result
   * lists only failures, as pairs of invoice number and reason.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public List<Pair> changeStatus(InvoiceStatusChangeDTO invoiceStatusChangeDTO) {
    roleValidationService.validateRole(InvoiceAction.APPROVE_INVOICE);
    Set<String> invoiceNumbersForStatusChange = invoiceStatusChangeDTO.getInvoiceNumbers();
    final List<Pair> unsuccessfulChangeStatusList = Lists.newArrayList();
    if (!BusinessContext.ZOOM_CORPORATE.equals(UserContext.current().getBusinessContext())) {
      InvoiceStatusCheckDTO invoiceStatusCheckDTO = changeStatusCheck(invoiceStatusChangeDTO);
      invoiceNumbersForStatusChange = invoiceStatusCheckDTO.getInvoiceNumbersForStatusChange();
      log.info("Requested status change for: {}", invoiceNumbersForStatusChange.toString());
      sanitizeInvoiceStatusChangeRequest(
          invoiceNumbersForStatusChange, invoiceStatusCheckDTO.getInvoiceDependencies());
      log.info("Sanitized request, invoices to be effected: {}", invoiceNumbersForStatusChange);
    }
    // Each invoice changes on its own. A thrown exception is recorded with its message for that
    // invoice and the loop moves on. NOT_AUTHORISED and INVALID_STATE are recorded with fixed
    // messages, and any other code adds nothing to the list.
    for (String invoiceNumber : invoiceNumbersForStatusChange) {
      try {
        StateTransitionResponseCode strc =
            invoiceHelperService.changeInvoiceStatus(
                invoiceNumber,
                invoiceStatusChangeDTO.getToStatus(),
                invoiceStatusChangeDTO.getRejectionReason());
        if (strc.equals(StateTransitionResponseCode.NOT_AUTHORISED)) {
          unsuccessfulChangeStatusList.add(
              Pair.of(invoiceNumber, "User cannot access the required resource"));
          continue;
        }
        if (strc.equals(StateTransitionResponseCode.INVALID_STATE)) {
          unsuccessfulChangeStatusList.add(
              Pair.of(invoiceNumber, "Invalid status change requested!"));
        }
      } catch (Exception e) {
        log.error("Exception in changing status: {}", ExceptionUtils.getFullStackTrace(e));
        unsuccessfulChangeStatusList.add(Pair.of(invoiceNumber, e.getMessage()));
      }
    }
    return unsuccessfulChangeStatusList;
  }

  // drops an invoice together with its linked invoices when any of them has not reached
  // PDF_UPLOADED
  private void sanitizeInvoiceStatusChangeRequest(
      final Set<String> invoiceNumbersForStatusChange,
      final Map<String, List<String>> invoiceDependencies) {
    // Changes the caller's set in place, so changeStatus sees the removals. Example: with
    // dependencies {A: [B, C]}, A at PDF_UPLOADED and C still below it, A, B and C are all
    // removed, even though B alone would pass. An empty or null map leaves the set as it is.
    if (MapUtils.isEmpty(invoiceDependencies)) {
      return;
    }
    for (Map.Entry<String, List<String>> entry : invoiceDependencies.entrySet()) {
      Invoice invoice = getInvoiceByNumber(entry.getKey());
      // Compares the internal status, not the visible status, by its order in InvoiceStatus.
      if (invoice.getInternalStatus().getOrder() < InvoiceStatus.PDF_UPLOADED.getOrder()) {
        invoiceNumbersForStatusChange.remove(entry.getKey());
        invoiceNumbersForStatusChange.removeAll(entry.getValue());
        continue;
      }
      for (String linkedInvoiceNumber : entry.getValue()) {
        Invoice linkedInvoice = getInvoiceByNumber(linkedInvoiceNumber);
        if (linkedInvoice.getInternalStatus().getOrder() < InvoiceStatus.PDF_UPLOADED.getOrder()) {
          invoiceNumbersForStatusChange.remove(entry.getKey());
          invoiceNumbersForStatusChange.removeAll(entry.getValue());
          break;
        }
      }
    }
  }

  /**
   * Needs the view role. Returns true only when the DISPATCHED transition reports SUCCESS and the
   * dispatch details are saved, so a refused transition gives false instead of an exception. With
   * rollbackFor set to Exception, the status change is also rolled back when saving the details
   * throws a checked exception.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public boolean dispatch(String invoiceNumber, DispatchDetailsDTO dispatchDetailsDTO) {
    roleValidationService.validateRole(InvoiceAction.VIEW_INVOICE_ACTIONS);
    DispatchDetails dispatchDetails = null;
    Invoice invoice = getInvoiceByNumber(invoiceNumber);
    if (invoice == null) {
      throw new InvoicingException("Invoice " + invoiceNumber + " does not exist.");
    } else if (InvoiceStatus.DISPATCHED.equals(invoice.getStatus())) {
      throw new InvoicingException("Invoice " + invoiceNumber + " already dispatched.");
    } else if (invoice.getStatus().getOrder() < InvoiceStatus.APPROVED.getOrder()
        || InvoiceStatus.REJECTED.equals(invoice.getStatus())) {
      throw new InvoicingException("Invoice can only be dispatched after approval.");
    } else {
      StateTransitionResponseCode strc =
          invoiceHelperService.changeInvoiceStatus(
              invoiceNumber, InvoiceStatus.DISPATCHED, "");
      if (StateTransitionResponseCode.SUCCESS.equals(strc)) {
        dispatchDetails = invoiceDispatchService.saveForInvoice(invoice, dispatchDetailsDTO);
      }
    }
    // This line is logged for both outcomes of the transition, including when no details were
    // saved.
    log.info("Pushing invoice to ERP : {}", invoiceNumber);
    return !(dispatchDetails == null);
  }

  /**
   * The import fills the thread-bound DispatchedInvoices holder, which this method then reads.
   * Client emails are sent one batch per client, and a failure for one client is logged without
   * stopping the others. The holder is cleared at the end, also when an earlier step throws.
   */
  @Override
  public ImportLog bulkDispatch(MultipartFile file) {
    roleValidationService.validateRole(InvoiceAction.VIEW_INVOICE_ACTIONS);
    ImportLog importLog = null;
    try {
      importLog = importJobService.executeImport(file, ImportType.INVOICE_DISPATCH_DETAILS, null);
      // Reads the numbers the import just recorded on this thread; numbers with no invoice are
      // dropped by the lookup.
      List<Invoice> invoices =
          getInvoiceByNumberIn(DispatchedInvoices.current().getInvoiceNumbers());
      // Groups the invoices by client code so that each client gets one email covering all of its
      // dispatched invoices.
      Map<String, List<Invoice>> clientVsInvoices = Maps.newHashMap();
      invoices.forEach(
          invoice ->
              clientVsInvoices
                  .computeIfAbsent(invoice.getClientCode(), k -> new ArrayList<>())
                  .add(invoice));
      for (Map.Entry<String, List<Invoice>> entry : clientVsInvoices.entrySet()) {
        try {
          invoiceNotificationService.sendDispatchClientEmail(
              entry.getValue(),
              clientService.getClientDetails(entry.getKey()),
              Lists.newArrayList(),
              true);
        } catch (Exception e) {
          log.error(
              "Failed to send email for dispatch of invoice, error {} ",
              ExceptionUtils.getFullStackTrace(e));
        }
      }
    } finally {
      DispatchedInvoices.current().clear();
    }
    return importLog;
  }

  /**
   * Needs the view role. Each invoice is moved to EMAILED before its email goes out, so a failed
   * send keeps the status change and stores the exception message in place of the code name.
   * Invoices whose transition is not SUCCESS are left out of the result. One internal email then
   * reports the whole map as text, and only when the map is not empty.
   */
  @Override
  @Transactional
  public Map<String, String> sendEmail(EmailRequestDTO emailRequestDTO) {
    roleValidationService.validateRole(InvoiceAction.VIEW_INVOICE_ACTIONS);
    List<String> invoiceNumbers = emailRequestDTO.getInvoiceNumbers();
    Map<String, String> invoiceEmailStatus = Maps.newHashMap();
    for (String invoiceNumber : invoiceNumbers) {
      Invoice invoice = getInvoiceByNumber(invoiceNumber);
      StateTransitionResponseCode strc =
          invoiceHelperService.changeInvoiceStatus(
              invoiceNumber, InvoiceStatus.EMAILED, "");
      if (StateTransitionResponseCode.SUCCESS.equals(strc)) {
        try {
          invoiceNotificationService.sendClientEmail(
              invoice, clientService.getClientDetails(invoice.getClientCode()));
          invoiceEmailStatus.put(invoiceNumber, strc.name());
        } catch (Exception e) {
          log.error("Failed to send email for invoice, error {} ", ExceptionUtils.getFullStackTrace(e));
          invoiceEmailStatus.put(invoiceNumber, e.getMessage());
        }
      }
    }
    if (MapUtils.isNotEmpty(invoiceEmailStatus)) {
      invoiceNotificationService.sendInternalEmail(invoiceEmailStatus.toString());
    }
    return invoiceEmailStatus;
  }

  /**
   * Widens a status request to take in split invoices. LINE_ITEM and CONSIGNMENT invoices pass
   * through, and so does a TRIP invoice with several trips. A TRIP invoice with exactly one trip
   * also pulls in every other invoice on that trip whose status is CREATED or READY_FOR_APPROVAL,
   * listed under its number in the dependency map. Unknown numbers, TRIP invoices without trip
   * rows and other component types are dropped.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public InvoiceStatusCheckDTO changeStatusCheck(InvoiceStatusChangeDTO invoiceStatusChangeDTO) {
    final Set<String> invoiceNumbersForStatusChange = invoiceStatusChangeDTO.getInvoiceNumbers();
    log.info(
        "Request for split invoice check on status change received for {}",
        invoiceNumbersForStatusChange.toString());
    final Map<String, List<String>> invoiceDependencies = Maps.newHashMap();
    final Set<String> finalInvoiceNumbers = Sets.newHashSet();
    for (String invoiceNumber : invoiceNumbersForStatusChange) {
      // Skips numbers already pulled in as the partner of an earlier invoice. Which invoice is
      // seen first follows the set's iteration order, so the dependency map can be keyed by either
      // side of a split.
      if (finalInvoiceNumbers.contains(invoiceNumber)) {
        log.info("Invoice {} already added.", invoiceNumber);
        continue;
      }
      Invoice invoice = getInvoiceByNumber(invoiceNumber);
      if (invoice == null) {
        log.info("Invoice {} does not exist.", invoiceNumber);
        continue;
      }
      switch (invoiceComponentService.getComponentTypeByInvoiceId(invoice.getId())) {
        case LINE_ITEM:
          finalInvoiceNumbers.add(invoiceNumber);
          break;
        case TRIP:
          List<InvoiceTripDetails> invoiceTripDetailsList =
              invoiceComponentService.getByInvoiceIdAndComponentType(
                  invoice.getId(), ComponentType.TRIP);
          if (CollectionUtils.isEmpty(invoiceTripDetailsList)) {
            break;
          }
          if (invoiceTripDetailsList.size() > 1) {
            // multi trip invoice is not a split invoice
            finalInvoiceNumbers.add(invoiceNumber);
            log.info("Invoice {} is not a split invoice.", invoiceNumber);
            break;
          }

          // now the invoice is either a single trip base invoice, or a part of the base invoice
          log.info("Invoice {} is either a split invoice or single trip invoice.", invoiceNumber);
          // The query by trip id returns the invoice's own row as well, and the number check below
          // leaves that row out.
          List<InvoiceTripDetails> componentsWithSameTripId =
              invoiceComponentService.getByComponentIdsAndComponentType(
                  invoiceTripDetailsList
                      .stream()
                      .map(InvoiceTripDetails::getTripId)
                      .collect(Collectors.toList()),
                  ComponentType.TRIP);
          // Example: A holds only trip T, B also holds T and is CREATED, and C holds T and is
          // APPROVED. The result contains A and B, and the dependencies map A to [B]; C is left
          // out because of its visible status.
          componentsWithSameTripId.forEach(
              component -> {
                String componentInvoiceNumber = component.getInvoice().getInvoiceNumber();
                if ((component.getInvoice().getStatus().equals(InvoiceStatus.CREATED)
                        || component.getInvoice().getStatus().equals(InvoiceStatus.READY_FOR_APPROVAL))
                    && !invoiceNumber.equals(componentInvoiceNumber)) {
                  log.info(
                      "Split invoice found: Invoice {} associated to invoice {}",
                      invoiceNumber,
                      componentInvoiceNumber);
                  invoiceDependencies
                      .computeIfAbsent(invoiceNumber, k -> new ArrayList<>())
                      .add(componentInvoiceNumber);
                  finalInvoiceNumbers.add(component.getInvoice().getInvoiceNumber());
                }
              });
          finalInvoiceNumbers.add(invoiceNumber);
          break;
        case CONSIGNMENT:
          finalInvoiceNumbers.add(invoiceNumber);
          break;
        // Any other component type leaves the invoice out of both results.
        default:
      }
    }
    return new InvoiceStatusCheckDTO(finalInvoiceNumbers, invoiceDependencies);
  }

  /**
   * Zips the stored PDFs of the requested invoices into one archive. Invoices without a URL are
   * skipped, and the call fails only when the request is empty, none of the numbers exists or none
   * of them has a PDF. Entries map a file name to an S3 key, so two invoices that give the same
   * file name leave a single entry.
   */
  @Override
  public FileDTO downloadInvoicePdf(InvoiceDownloadRequestDTO invoiceDownloadRequestDTO) {
    List<String> invoiceNumbers = invoiceDownloadRequestDTO.getInvoiceNumbers();
    if (CollectionUtils.isEmpty(invoiceNumbers)) {
      throw new InvoicingException("Please select at least one invoice.");
    }
    List<Invoice> invoices = getInvoiceByNumberIn(invoiceNumbers);
    Map<String, String> fileNameVsS3Key = Maps.newHashMap();
    if (CollectionUtils.isEmpty(invoices)) {
      throw new InvoicingException("No invoices found for download.");
    }
    for (Invoice invoice : invoices) {
      // Together these tests skip null, empty and whitespace-only URLs.
      if (StringUtils.isEmpty(invoice.getUrl()) || StringUtils.isBlank(invoice.getUrl())) {
        continue;
      }
      fileNameVsS3Key.put(CommonUtils.getInvoiceS3FileName(invoice), CommonUtils.getS3Key(invoice));
    }
    if (MapUtils.isEmpty(fileNameVsS3Key)) {
      throw new InvoicingException("No invoice pdf available for download.");
    }
    return new FileDTO(
        commonHelperService.getZippedExport(fileNameVsS3Key),
        "invoices-pdf-" + CommonUtils.getCurrentTime(),
        "application/zip");
  }

  /**
   * Same flow as downloadInvoicePdf, driven by the annexure URL and using the annexure file-name
   * and key helpers.
   */
  @Override
  public FileDTO downloadInvoiceAnnexures(InvoiceDownloadRequestDTO invoiceDownloadRequestDTO) {
    List<String> invoiceNumbers = invoiceDownloadRequestDTO.getInvoiceNumbers();
    if (CollectionUtils.isEmpty(invoiceNumbers)) {
      throw new InvoicingException("Please select at least one invoice.");
    }
    List<Invoice> invoices = getInvoiceByNumberIn(invoiceNumbers);
    Map<String, String> fileNameVsS3Key = Maps.newHashMap();
    if (CollectionUtils.isEmpty(invoices)) {
      throw new InvoicingException("No invoices found for download.");
    }
    for (Invoice invoice : invoices) {
      if (StringUtils.isEmpty(invoice.getAnnexureUrl())
          || StringUtils.isBlank(invoice.getAnnexureUrl())) {
        continue;
      }
      fileNameVsS3Key.put(
          CommonUtils.getAnnexureS3FileName(invoice), CommonUtils.getAnnexureS3Key(invoice));
    }
    if (MapUtils.isEmpty(fileNameVsS3Key)) {
      throw new InvoicingException("No Annexures available for download.");
    }
    return new FileDTO(
        commonHelperService.getZippedExport(fileNameVsS3Key),
        "invoices-annexures-" + CommonUtils.getCurrentTime(),
        "application/zip");
  }

  /**
   * Same flow as downloadInvoicePdf, driven by the annexure PDF URL and using the annexure PDF
   * file-name and key helpers.
   */
  @Override
  public FileDTO downloadInvoiceAnnexurePdf(InvoiceDownloadRequestDTO invoiceDownloadRequestDTO) {
    List<String> invoiceNumbers = invoiceDownloadRequestDTO.getInvoiceNumbers();
    if (CollectionUtils.isEmpty(invoiceNumbers)) {
      throw new InvoicingException("Please select at least one invoice.");
    }
    List<Invoice> invoices = getInvoiceByNumberIn(invoiceNumbers);
    Map<String, String> fileNameVsS3Key = Maps.newHashMap();
    if (CollectionUtils.isEmpty(invoices)) {
      throw new InvoicingException("No invoices found for download.");
    }
    for (Invoice invoice : invoices) {
      if (StringUtils.isEmpty(invoice.getAnnexurePdfUrl())
          || StringUtils.isBlank(invoice.getAnnexurePdfUrl())) {
        continue;
      }
      fileNameVsS3Key.put(
          CommonUtils.getAnnexurePdfS3FileName(invoice), CommonUtils.getAnnexurePdfS3Key(invoice));
    }
    if (MapUtils.isEmpty(fileNameVsS3Key)) {
      throw new InvoicingException("No Annexure PDFs available for download.");
    }
    return new FileDTO(
        commonHelperService.getZippedExport(fileNameVsS3Key),
        "invoices-annexures-pdf-" + CommonUtils.getCurrentTime(),
        "application/zip");
  }

  /**
   * Exports every invoice that matches the filters in the current business context as CSV, one row
   * per invoice from InvoiceDTO.getDataForCsv. The page number and size are passed as null, so the
   * correction in getPaginatedInvoiceByFilters does not apply here. The DTOs are built with
   * percolated actions, as in every getByFilters call.
   */
  @Override
  @Transactional
  public FileDTO exportInvoiceDetails(InvoiceFilterDTO invoiceFilterDTO) throws IOException {
    ServiceType serviceType = ServiceType.valueOf(UserContext.current().getBusinessContext().name());
    List<InvoiceDTO> invoices =
        getByFilters(
            invoiceFilterDTO.getClientCodes(),
            invoiceFilterDTO.getStatuses(),
            serviceType,
            invoiceFilterDTO.getInvoiceNumbers(),
            invoiceFilterDTO.getFromDate(),
            invoiceFilterDTO.getToDate(),
            null,
            null);
    List<List<String>> csvData = Lists.newArrayList();
    invoices.forEach(invoiceDTO -> csvData.add(invoiceDTO.getDataForCsv()));
    return new FileDTO(
        CommonUtils.getCsv(csvData, EXPORT_HEADERS),
        "INVOICES-" + CommonUtils.getCurrentTime() + ".csv",
        "text/csv");
  }

  /**
   * Zips the supporting documents of exactly one invoice. LINE_ITEM invoices use the attachments
   * of the first line item only. TRIP invoices add one entry per trip that has a documents URL,
   * named TRIP-<tripId>.zip. Any other component type adds nothing and so ends in the no-documents
   * exception, which also keeps the null file name from reaching FileDTO.
   */
  @Override
  public FileDTO downloadTripDocuments(InvoiceDownloadRequestDTO invoiceDownloadRequestDTO) {
    if (CollectionUtils.isEmpty(invoiceDownloadRequestDTO.getInvoiceNumbers())) {
      throw new InvoicingException("Please select an invoice.");
    }
    if (invoiceDownloadRequestDTO.getInvoiceNumbers().size() > 1) {
      throw new InvoicingException("Trip Documents can only be downloaded for one invoice at a time.");
    }
    Invoice invoice = getInvoiceByNumber(invoiceDownloadRequestDTO.getInvoiceNumbers().get(0));
    if (invoice == null) {
      throw new InvoicingException("Invoice does not exist.");
    }
    Map<String, String> fileNameVsS3Key = Maps.newHashMap();
    String fileName = null;
    switch (invoiceComponentService.getComponentTypeByInvoiceId(invoice.getId())) {
      case LINE_ITEM:
        List<InvoiceLineItemDetails> lineItemDetails =
            invoiceComponentService
                .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.LINE_ITEM);
        if (CollectionUtils.isEmpty(lineItemDetails)) {
          throw new InvoicingException("Unable to find line item details for this invoice.");
        }
        // Only the first line item's attachment list is read, even when the invoice has several
        // line items.
        List<String> attachmentUrls = lineItemDetails.iterator().next().getAttachments();
        if (CollectionUtils.isEmpty(attachmentUrls)) {
          throw new InvoicingException("No attachments available for this invoice.");
        }
        for (String attachmentUrl : attachmentUrls) {
          fileNameVsS3Key.put(
              CommonUtils.getFileNameFromS3Url(attachmentUrl),
              CommonUtils.getAttachmentS3Key(attachmentUrl, invoice.getInvoiceNumber()));
        }
        // The archive name is the client code, a fixed label and the current time; for client CL1
        // it starts with CL1-ATTACHMENTS-.
        fileName =
            new StringBuilder()
                .append(invoice.getClientCode())
                .append("-")
                .append("ATTACHMENTS-")
                .append(CommonUtils.getCurrentTime())
                .toString();
        break;
      case TRIP:
        List<InvoiceTripDetails> invoiceTripDetails =
            invoiceComponentService.getByInvoiceIdAndComponentType(
                invoice.getId(), ComponentType.TRIP);
        if (CollectionUtils.isEmpty(invoiceTripDetails)) {
          throw new InvoicingException("Unable to find trips for this invoice.");
        }
        for (InvoiceTripDetails invoiceComponentMapping : invoiceTripDetails) {
          if (StringUtils.isEmpty(invoiceComponentMapping.getDocumentsUrl())
              || StringUtils.isBlank(invoiceComponentMapping.getDocumentsUrl())) {
            continue;
          }
          fileNameVsS3Key.put(
              "TRIP-" + invoiceComponentMapping.getTripId() + ".zip",
              getComponentS3Key(invoiceComponentMapping.getTripId()));
        }
        fileName =
            new StringBuilder()
                .append(invoice.getClientCode())
                .append("-")
                .append("TRIPS-")
                .append(CommonUtils.getCurrentTime())
                .toString();
        break;
    }
    if (MapUtils.isEmpty(fileNameVsS3Key)) {
      throw new InvoicingException("No documents available for download.");
    }
    return new FileDTO(
        commonHelperService.getZippedExport(fileNameVsS3Key), fileName, "application/zip");
  }

  /**
   * The key depends only on the trip id: trip T7 gives document/T7/documents.zip. The stored
   * documents URL is only checked for presence and is not used to build the key.
   */
  private String getComponentS3Key(String tripId) {
    return String.format("%s/%s/%s", "document", tripId, "documents.zip");
  }

  /**
   * Uses the trip id as the component id for a TRIP lookup.
   */
  @Override
  public List<InvoiceDetailsDTO> getInvoiceDetailsForTrip(String tripId) {
    return invoiceComponentService.getInvoiceDetailsForComponent(ComponentType.TRIP, tripId);
  }

  /**
   * Uses the CN book id as the component id for a CONSIGNMENT lookup.
   */
  @Override
  public List<InvoiceDetailsDTO> getInvoiceDetailsForConsignment(String cnBookId) {
    return invoiceComponentService.getInvoiceDetailsForComponent(
        ComponentType.CONSIGNMENT, cnBookId);
  }

  /**
   * Regenerates the invoice PDF unless the internal status is already at or past PDF_UPLOADED, in
   * which case it returns false and does nothing. Invoices without a template go through the
   * manual-invoice generator, and the others go through the template generator.
   */
  @Override
  public Boolean forceGeneratePdfAndUpload(String invoiceNumber) {
    log.info("Trying to create and upload pdf for invoice {}", invoiceNumber);
    Invoice invoice = getInvoiceByNumber(invoiceNumber);
    if (invoice == null) {
      throw new InvoicingException("No invoice found.");
    } else if (invoice.getInternalStatus().getOrder() >= InvoiceStatus.PDF_UPLOADED.getOrder()) {
      log.info("Pdf has already been generated and uploaded for Invoice {}", invoiceNumber);
      return false;
    }
    if (invoice.getInvoiceTemplate() == null) {
      invoiceUploadService.generateAndUploadManualInvoice(invoice);
    } else {
      invoiceUploadService.generateInvoiceAndUpload(invoice);
    }
    return true;
  }

  /**
   * Resends the client email for an invoice whose internal status is at least APPROVED, without
   * changing its status; invoices that have not reached APPROVED return false. Send failures are
   * logged and rethrown as InvoicingException carrying the original message.
   */
  @Override
  @Transactional
  public Boolean forceSendEmail(String invoiceNumber, EmailRequestDTO emailRequestDTO) {
    Invoice invoice = getInvoiceByNumber(invoiceNumber);
    if (invoice.getInternalStatus().getOrder() < InvoiceStatus.APPROVED.getOrder()) {
      return false;
    } else {
      List<String> copyToUserList = Lists.newArrayList();
      if (StringUtils.isNotEmpty(emailRequestDTO.getEmailAddresses())
          || StringUtils.isNotBlank(emailRequestDTO.getEmailAddresses())) {
        // The address field is split on commas, so "p,q" gives the copy list [p, q], and a null or
        // empty field leaves the list empty.
        copyToUserList = Lists.newArrayList(emailRequestDTO.getEmailAddresses().split(","));
      }
      try {
        invoiceNotificationService.sendClientEmail(
            invoice,
            clientService.getClientDetails(invoice.getClientCode()),
            copyToUserList,
            emailRequestDTO.isClientIncluded());
      } catch (Exception e) {
        log.error("Error in force sending email {}", ExceptionUtils.getFullStackTrace(e));
        throw new InvoicingException("Error in force sending email " + e.getMessage());
      }
      return true;
    }
  }

  /**
   * Turns an uploaded annexure into a PDF, and the internal status must be exactly
   * ANNEXURE_UPLOADED. When the annexure code has no AnnexurePdf template, or the service type
   * name contains ZOOM, the given CSV is rendered with AnnexurePdfFromCsv.vm. Otherwise, trip book
   * details for the invoice's trips are fetched from prime billing and rendered with the
   * template's file.
   */
  @Override
  public void generateAnnexurePdfForInvoice(Invoice invoice, String csv) {
    if (invoice == null) {
      throw new InvoicingException("Invoice cannot be null");
    }

    if (!InvoiceStatus.ANNEXURE_UPLOADED.equals(invoice.getInternalStatus())) {
      throw new InvoicingException(
          "Cannot generate pdf unless annexure is in ANNEXURE_UPLOADED state, invoice number : "
              + invoice.getInvoiceNumber());
    }

    AnnexurePdf annexurePdf = AnnexurePdf.getAnnexurePdfByAnnexureCode(invoice.getAnnexureCode());
    // The check looks at the enum name, so any service type whose name contains ZOOM takes the CSV
    // path even when a template exists for its code.
    if (annexurePdf == null || invoice.getServiceType().name().contains("ZOOM")) {
      log.error("No Annexure Pdf template found for invoice number: {}", invoice.getInvoiceNumber());
      invoiceUploadService.generateAnnexurePdfFromCsvAndUpload(invoice, csv, "AnnexurePdfFromCsv.vm");
      return;
    }

    // On the template path, missing trip mappings and an empty trip book response both raise
    // InvoicingException; the CSV is not used as a fallback here.
    List<InvoiceTripDetails> invoiceTripDetailsList =
        invoiceComponentService.getByInvoiceIdAndComponentType(
            invoice.getId(), ComponentType.TRIP);
    if (CollectionUtils.isEmpty(invoiceTripDetailsList)) {
      throw new InvoicingException(
          "No component mappings found for invoice number : " + invoice.getInvoiceNumber());
    }

    List<TripBookAnnexureDto> tripBookDetailDtos =
        primeBillingClient
            .getTripBookDetails(
                invoice.getServiceType().name(),
                invoiceTripDetailsList
                    .stream()
                    .map(InvoiceTripDetails::getTripId)
                    .collect(Collectors.toList()))
            .getResponse();

    if (CollectionUtils.isEmpty(tripBookDetailDtos)) {
      throw new InvoicingException(
          "No trip book details dtos found for trips asscociated with invoice number : "
              + invoice.getInvoiceNumber());
    }

    invoiceUploadService.generateAnnexurePdfAndUpload(
        invoice, tripBookDetailDtos, annexurePdf.getFilename());
  }

  /**
   * Returns an empty GstDetailsDTO when the address's GST is not valid. Otherwise it computes the
   * details from dortavikState, the client state, the GSTIN and the PAN. The client code appears
   * only in the log line.
   */
  @Override
  public GstDetailsDTO getGstDetails(
      String clientCode, String dortavikState, String clientAddressHash) {
    ClientDTO.ClientAddressDTO clientAddress = clientService.getClientAddress(clientAddressHash);
    if (clientAddress == null) {
      throw new InvoicingException("Unable to fetch address from hash.");
    }
    GstDetailsDTO gstDetails = new GstDetailsDTO();
    if (clientService.isGstValid(clientAddress)) {
      log.info("GST is valid for client {}", clientCode);
      gstDetails =
          gstService.getGstDetails(
              dortavikState, clientAddress.getState(), clientAddress.getGstin(), clientAddress.getPan());
    }
    return gstDetails;
  }

  /**
   * For each CN book with change logs on this invoice, combines the current CN book from zoom
   * billing, the billed base amount of its consignment component and the sum of its change
   * amounts. InvoiceCNBookDTO entries follow the iteration order of the id set.
   */
  @Override
  public List<InvoiceCNBookDTO> getCNBookDetails(String invoiceNumber) {

    // fetch change logs for the invoice
    List<InvoiceChangeLogDetails> changeLogs =
        invoiceChangeLogDetailsService.getByInvoiceNumber(invoiceNumber);
    // Logs are grouped by CN book id, and that id set drives both the remote lookup and the
    // output, so each CN book appears once however many logs it has.
    Map<String, List<InvoiceChangeLogDetails>> cnBookIdVsChanges = Maps.newHashMap();
    changeLogs.forEach(
        cl -> cnBookIdVsChanges.computeIfAbsent(cl.getCnBookId(), k -> new ArrayList<>()).add(cl));
    Set<String> cnBookIds =
        changeLogs.stream().map(InvoiceChangeLogDetails::getCnBookId).collect(Collectors.toSet());
    log.info("CNBooks in change logs: {}", cnBookIds);

    // fetch current details from zoom billing
    Response<List<ConsignmentBookDTO>> response =
        zoomBillingClient.getCnBookDTOByIds(
            UserContext.current().getBusinessContext().name(), cnBookIds);

    // The response is used only when it and its body are present and the error message is null or
    // empty; otherwise an InvoicingException is raised.
    if (response != null
        && response.getResponse() != null
        && !StringUtils.isNotEmpty(response.getErrorMessage())) {
      List<ConsignmentBookDTO> consignmentBookDTOS = response.getResponse();
      if (CollectionUtils.isEmpty(consignmentBookDTOS)) {
        throw new InvoicingException("No consignment books to fetch.");
      }
      log.info("Fetched {} consignment DTOs from zoom billing.", consignmentBookDTOS.size());
      // Zoom billing keys CN books by a numeric id, while change logs and components use string
      // ids, so the lookup below parses with Long.parseLong. Collectors.toMap throws
      // IllegalStateException when two entries share a key, which holds for this map and the
      // component map below.
      Map<Long, ConsignmentBookDTO> cnBookIdVsDetails =
          consignmentBookDTOS
              .stream()
              .collect(Collectors.toMap(ConsignmentBookDTO::getId, cnBook -> cnBook));

      // fetch components to get billed amount
      List<InvoiceConsignmentDetails> components =
          invoiceComponentService.getByComponentIdsAndComponentType(
              cnBookIds, ComponentType.CONSIGNMENT);
      Map<String, InvoiceConsignmentDetails> componentIdVSDetails =
          components
              .stream()
              .collect(Collectors.toMap(InvoiceConsignmentDetails::getCnBookId, cnBook -> cnBook));

      List<InvoiceCNBookDTO> invoiceCNBookDTOS = Lists.newArrayList();
      cnBookIds.forEach(
          cnBookId -> {
            InvoiceCNBookDTO invoiceCNBookDTO = new InvoiceCNBookDTO();
            // Example: logs of +50 and -80 sum to -30, which gives a difference of 30 and CREDIT.
            // A sum of exactly zero is also CREDIT, and only a positive sum is DEBIT.
            BigDecimal totalDifference =
                cnBookIdVsChanges
                    .get(cnBookId)
                    .stream()
                    .map(InvoiceChangeLogDetails::getAmount)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            ConsignmentBookDTO cnbook = cnBookIdVsDetails.get(Long.parseLong(cnBookId));
            invoiceCNBookDTO.setCnBookId(cnBookId);
            invoiceCNBookDTO.setBilledAmount(componentIdVSDetails.get(cnBookId).getBaseAmount());
            invoiceCNBookDTO.setBookingTimestamp(cnbook.getBookingTimestamp());
            invoiceCNBookDTO.setCnote(cnbook.getCnote());
            invoiceCNBookDTO.setConsigneeName(cnbook.getConsigneeName());
            invoiceCNBookDTO.setConsignorName(cnbook.getConsignorName());
            invoiceCNBookDTO.setDeliveryTimestamp(cnbook.getDeliveryTimestamp());
            invoiceCNBookDTO.setOrigin(cnbook.getOriginCity());
            invoiceCNBookDTO.setDestination(cnbook.getDestinationCity());
            invoiceCNBookDTO.setDifference(totalDifference.abs());
            invoiceCNBookDTO.setCurrentAmount(cnbook.getTotalCharges());
            invoiceCNBookDTO.setNoteType(
                totalDifference.compareTo(BigDecimal.ZERO) > 0 ? NoteType.DEBIT : NoteType.CREDIT);
            invoiceCNBookDTOS.add(invoiceCNBookDTO);
          });
      return invoiceCNBookDTOS;
    } else {
      throw new InvoicingException("Could not fetch details from CN Books.");
    }
  }

  /**
   * Fetches the change logs recorded for one CN book from zoom billing and maps each one to a DTO
   * with its component and property changes, creation time, absolute total change and note type.
   * Stored change log ids must be numeric strings, since they are parsed to Long. The response
   * check and the sign rule match getCNBookDetails.
   */
  @Override
  public List<CNBookChangeLogDTO> getPendingChangeLogsForCNBook(String cnBookId) {
    List<InvoiceChangeLogDetails> changeLogs =
        invoiceChangeLogDetailsService.getByCnBookId(cnBookId);
    List<Long> changeLogIds =
        changeLogs
            .stream()
            .map(cl -> Long.parseLong(cl.getChangeLogId()))
            .collect(Collectors.toList());
    log.info("Change logs to fetch {}", changeLogIds);
    Response<List<ChangeLogDTO>> response =
        zoomBillingClient.getChangeLogsByIds(
            UserContext.current().getBusinessContext().name(), changeLogIds);
    if (response != null
        && response.getResponse() != null
        && !StringUtils.isNotEmpty(response.getErrorMessage())) {
      List<ChangeLogDTO> changeLogsForCnBook = response.getResponse();
      List<CNBookChangeLogDTO> cnBookChangeLogDTOS = Lists.newArrayList();
      changeLogsForCnBook.forEach(
          cl ->
              cnBookChangeLogDTOS.add(
                  CNBookChangeLogDTO.builder()
                      .billingComponentChangeLogs(cl.getBillingComponentChangeLogs())
                      .createdAt(cl.getCreatedAt())
                      .difference(cl.getTotalChange().abs())
                      .propertyChangeLogs(cl.getPropertyChangeLogs())
                      .noteType(
                          cl.getTotalChange().compareTo(BigDecimal.ZERO) > 0
                              ? NoteType.DEBIT
                              : NoteType.CREDIT)
                      .build()));
      return cnBookChangeLogDTOS;
    } else {
      throw new InvoicingException("Could not fetch details from CN Books.");
    }
  }

  /**
   * Reads the settings of the first client code only and changes the caller's filter DTO in place:
   * the status is forced to UNBILLED, and podAvailable is set to true when getPodRequired is true.
   * When that flag is not true, any podAvailable value already in the request stays as sent.
   */
  @Override
  public PaginatedResponse<UnbilledConsignmentDTO> getUnbilledConsignments(
      ConsignmentFilterRequestDTO consignmentFilterRequestDTO, Integer page, Integer size) {
    InvoiceSetting settings =
        invoiceSettingService.getSettings(
            consignmentFilterRequestDTO.getClientCodes().iterator().next());
    consignmentFilterRequestDTO.setStatuses(Collections.singletonList(CnBookStatus.UNBILLED));
    if (BooleanUtils.isTrue(settings.getPodRequired())) {
      consignmentFilterRequestDTO.setPodAvailable(Boolean.TRUE);
    }
    return zoomBillingClient.getUnbilledConsignmentsByFilters(
        UserContext.current().getBusinessContext().name(), page, size, consignmentFilterRequestDTO);
  }

  /**
   * Builds one public download link for each requested invoice that has a zipped URL, in request
   * order. Each link carries an encrypted form of the UrlDto text, which holds the zipped URL and
   * the invoice creation time, and names the download <invoiceNumber>.zip. Unknown invoices,
   * invoices without a zipped URL and encryption failures are skipped, and an empty result raises
   * InvoicingException.
   */
  @Override
  public List<String> downloadAllDocuments(List<String> invoiceNumbers) {
    if (CollectionUtils.isEmpty(invoiceNumbers)) {
      throw new InvoicingException("No invoices selected to download documents.");
    }
    List<String> downloadUrls = Lists.newArrayList();
    List<Invoice> invoices = getInvoiceByNumberIn(invoiceNumbers);
    // toMap throws IllegalStateException when the lookup returns two invoices with the same
    // number. A number repeated in the request gets one link for each time it appears.
    Map<String, Invoice> invoiceMap =
        invoices.stream().collect(Collectors.toMap(Invoice::getInvoiceNumber, invoice -> invoice));

    for (String invoiceNumber : invoiceNumbers) {
      Invoice currentInvoice = invoiceMap.get(invoiceNumber);
      if (currentInvoice == null || currentInvoice.getZippedUrl() == null) {
        continue;
      }

      UrlDto urlDto =
          UrlDto.builder()
              .url(currentInvoice.getZippedUrl())
              .timestamp(currentInvoice.getCreatedAt().getTime())
              .build();
      log.info("url to encrypt: {}", urlDto.toString());
      String encryptedUrl = null;
      try {
        encryptedUrl = CommonUtils.encryptUrl(urlDto.toString());
      } catch (Exception e) {
        log.error("Unable to encrypt url for invoice {}", invoiceNumber);
        continue;
      }
      // For invoice INV1 the link is publicAccessResourceUrl, then /download/v2?url= with the
      // encrypted text, then &downloadfilename=INV1.zip.
      downloadUrls.add(
          publicAccessResourceUrl
              + "/download/v2?url="
              + encryptedUrl
              + "&downloadfilename="
              + invoiceNumber
              + ".zip");
    }
    if (CollectionUtils.isEmpty(downloadUrls)) {
      throw new InvoicingException("No files available for the selected invoices.");
    }

    return downloadUrls;
  }
}
