/*
 * Implements note operations against invoices: creating a note with its component mappings and
 * ledger entry, changing its status, dispatching and emailing it, listing and exporting it,
 * zipping its PDFs, and building notes in bulk from invoice change logs. Most entry points first
 * check the caller's role through RoleValidationService, then load the note or invoice by number.
 * Status changes go through NoteHelperServiceImpl.changeNoteStatus, and its
 * StateTransitionResponseCode decides what is recorded or saved next. PDF generation runs off the
 * request thread: createNotePdfAsync wraps a NotePdfGenerator Runnable and submits it to a
 * ContextAwareExecutor, and createNote delays that submission until its transaction commits.
 * Component data comes from the invoice's trip, line-item or consignment mappings, with trips and
 * consignments filled in through PrimeBillingClient and ZoomBillingClient.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.constants.Constants;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.concurrent.ContextAwareExecutor;
import com.dortavik.finance.concurrent.ContextAwareExecutorFactory;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.enums.StateTransitionResponseCode;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.ImportHandler;
import com.dortavik.finance.service.entityApproval.EntityApprovalService;
import com.dortavik.finance.service.imports.ImportJobService;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dao.NoteDao;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.dtos.EmailRequestDTO;
import com.dortavik.invoicing.dtos.FileDTO;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;
import com.dortavik.invoicing.dtos.InvoiceFilterDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusChangeDTO;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.dtos.NoteComponentDTO;
import com.dortavik.invoicing.dtos.NoteDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.dtos.NoteResponseDTO;
import com.dortavik.invoicing.dtos.NoteViewDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.mysql.DispatchDetails;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.entity.mysql.NoteReason;
import com.dortavik.invoicing.enums.InvoiceAction;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.NoteReasonRepository;
import com.dortavik.invoicing.repository.mysql.NoteRepository;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.InvoiceChangeLogDetailsService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceDispatchService;
import com.dortavik.invoicing.service.InvoiceNotificationService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.service.NoteComponentMappingService;
import com.dortavik.invoicing.service.NoteService;
import com.dortavik.invoicing.service.RoleValidationService;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.meta.dtos.StateDTO;
import com.dortavik.zoom.billing.dto.ConsignmentBookDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.util.Pair;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
public class NoteServiceImpl implements NoteService {


  @Autowired
  private InvoiceService invoiceService;

  @Autowired
  private NoteHelperServiceImpl noteHelperService;

  @Autowired
  private CommonHelperService commonHelperService;

  @Autowired
  private NoteRepository noteRepository;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Autowired
  private NoteComponentMappingService noteComponentMappingService;

  @Autowired
  private StateCacheService stateCacheService;

  @Autowired
  private PrimeBillingClient primeBillingClient;

  @Autowired
  private InvoiceDispatchService invoiceDispatchService;

  @Autowired
  private InvoiceNotificationService invoiceNotificationService;

  @Autowired
  private ClientService clientService;

  @Autowired
  private ContextAwareExecutorFactory executorFactory;

  @Autowired
  private InvoiceUploadService invoiceUploadService;

  @Autowired
  private NoteDao noteDao;

  @Autowired
  private ImportJobService importJobService;

  @Autowired
  private EntityApprovalService entityApprovalService;

  @Autowired
  @Qualifier("noteDispatchImportHandler")
  private ImportHandler importHandler;

  @Autowired
  private NoteReasonRepository noteReasonRepository;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Autowired
  private InvoiceChangeLogDetailsService invoiceChangeLogDetailsService;

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  @Autowired
  private RoleValidationService roleValidationService;

  /**
   * Header row for exportNoteDetails. Each data row comes from InvoiceDTO.getDataForCsv, so the
   * columns line up only if that list keeps this order.
   */
  private static final Object[] NOTE_EXPORT_HEADERS = {"Invoice Number", "Linked Invoice Number", "Invoice type", "Client Code",
      "Client Name", "Status", "Base Amount", "IGST", "SGST", "CGST", "UGST", "Total Amount", "Created At", "Approved At", "Emailed At",
      "Dispatched At"};

  /**
   * Header row for the error CSV, built from the invoice number to message map that
   * createNoteFromChangeLogs collects.
   */
  private static final Object[] ERROR_FILE_HEADERS = {"Invoice Number", "Error details"};

  @Override
  @Transactional
  public NoteResponseDTO createNote(NoteRequestDTO noteRequestDTO) {
    // The role check runs before any lookup, so an unauthorised caller learns nothing about
    // whether the invoice exists.
    roleValidationService.validateRole(InvoiceAction.CREATE_NOTE);
    Invoice invoice = invoiceService.getInvoiceByNumber(noteRequestDTO.getInvoiceNumber());
    if (invoice == null) {
      throw new InvoicingException(
          "Invoice Not Found for the given invoice number: " + noteRequestDTO.getInvoiceNumber());
    }
    // The invoice's component type (trip, line item, consignment) drives both the validity check
    // and how mappings are generated, so it is resolved once and passed to both.
    ComponentType componentType = invoiceComponentService.getComponentTypeByInvoiceId(invoice.getId());
    // Validation runs before the first save, so a rejected request writes nothing.
    invoiceUtils.checkRequestValidity(noteRequestDTO, invoice, componentType);
    Note note = invoiceUtils.populateNoteDetails(noteRequestDTO, invoice);
    // The note is saved first so that the generated component mappings refer to a persisted note,
    // and the saved instance replaces the local one.
    note = this.noteRepository.save(note);
    List<NoteComponentMapping> noteComponentMappingList = this.noteComponentMappingService
        .generateNoteComponentMappings(noteRequestDTO.getComponentNoteCreationDtos(), note, componentType);
    this.noteComponentMappingService.save(noteComponentMappingList);
    log.info("Creating ledger entry for note {}.", note.getNoteNumber());
    // The ledger entry is written inside the same transaction, so an unchecked exception here
    // rolls back the note and its mappings as well.
    this.noteHelperService.ledgerEntryForNoteCreation(note, null);
    // Submitted after the commit, so the generator's thread finds the note; submission errors are
    // swallowed in createNotePdfAsync, so this call never aborts creation.
    Note created = note;
    // registerSynchronization needs an active transaction synchronization, which the
    // @Transactional boundary on this method provides. If the transaction rolls back, afterCommit
    // never fires and no PDF task is submitted.
    TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
      @Override
      public void afterCommit() {
        createNotePdfAsync(created);
      }
    });
    return (invoiceUtils.convert(note));
  }

  @Override
  public List<Pair> changeStatus(InvoiceStatusChangeDTO invoiceStatusChangeDTO) {
    roleValidationService.validateRole(InvoiceAction.APPROVE_NOTE);
    List<Pair> unsuccessfulChangeStatusList = Lists.newArrayList();
    // An empty or null number list fails the whole call before any note is touched.
    if (CollectionUtils.isEmpty(invoiceStatusChangeDTO.getInvoiceNumbers())) {
      throw new InvoicingException("No notes provided.");
    }
    for (String noteNumber : invoiceStatusChangeDTO.getInvoiceNumbers()) {
      try {
        // Example: for ["N1", "N2"] where N1 returns INVALID_STATE and N2 returns SUCCESS, the
        // result is [(N1, "Invalid status change requested!")].
        StateTransitionResponseCode strc = this.noteHelperService.changeNoteStatus(noteNumber, invoiceStatusChangeDTO
            .getToStatus(), invoiceStatusChangeDTO.getRejectionReason());
        if (strc.equals(StateTransitionResponseCode.NOT_AUTHORISED)) {
          unsuccessfulChangeStatusList
              .add(Pair.of(noteNumber, "User cannot access the required resource"));
          continue;
        }
        // SUCCESS, and any code other than the two checked here, adds nothing to the failure list.
        if (strc.equals(StateTransitionResponseCode.INVALID_STATE)) {
          unsuccessfulChangeStatusList.add(Pair.of(noteNumber, "Invalid status change requested!"));
        }

      } catch (Exception e) {
        log.error("Exception in changing status: {}", ExceptionUtils.getFullStackTrace(e));
        String errorMessage = StringUtils.isEmpty(e.getMessage()) ? "Exception occurred in changing status"
            : e.getMessage();
        unsuccessfulChangeStatusList.add(Pair.of(noteNumber, errorMessage));
      }
    }
    return unsuccessfulChangeStatusList;
  }

  @Override
  public Note getNoteByNumber(String noteNumber) {
    return this.noteRepository.findByNoteNumber(noteNumber);
  }

  @Override
  public Note save(Note note) {
    return this.noteRepository.save(note);
  }

  @Override
  public Iterable<Note> save(List<Note> notes) {
    return this.noteRepository.saveAll(notes);
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = Exception.class)
  public NoteDetailsDTO fetchDetailsForNoteCreation(String invoiceNumber) {
    Invoice invoice = this.invoiceService.getInvoiceByNumber(invoiceNumber);
    if (invoice == null) {
      throw new InvoicingException("Could not find invoice for note creation");
    }
    ComponentType componentType = invoiceComponentService.getComponentTypeByInvoiceId(invoice.getId());
    List<UnbilledTripDTO> unbilledTripDTOS = null;
    List<LineItemDetailsDTO> lineItemDetailsDTOS = null;
    // Only TRIP and LINE_ITEM fill a component list. Any other type falls to default, and both
    // lists stay null in the result.
    switch (componentType) {
      case TRIP: {
        unbilledTripDTOS = this.invoiceService.getComponentsForInvoice(invoiceNumber).getUnbilledTripDTOList();
        // Collectors.toMap throws IllegalStateException if the invoice has two trip mappings with
        // the same trip id.
        Map<String, InvoiceTripDetails> tripIdToInvoiceTripDetailsMap = ((List<InvoiceTripDetails>) invoiceComponentService
            .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.TRIP))
            .stream()
            .collect(Collectors.toMap(InvoiceTripDetails::getTripId, Function.identity()));
        for (UnbilledTripDTO unbilledTripDTO : unbilledTripDTOS) {
          InvoiceTripDetails invoiceComponentMapping = tripIdToInvoiceTripDetailsMap.get(unbilledTripDTO.getTripId());
          if (invoiceComponentMapping == null) {
            throw new InvoicingException("Trip Mapping with invoice not found.");
          }
          // The trip's pre-tax amount is overwritten with the mapping's outstanding amount, so the
          // form offers what is still open on the invoice rather than the originally billed
          // amount.
          unbilledTripDTO.setPreTaxAmount(invoiceComponentMapping.getOutstandingAmount());
          // A return trip is priced from its own mapping. If it has no mapping on this invoice,
          // the request fails just as it does for the outbound trip.
          if (unbilledTripDTO.getReturnTrip() != null) {
            // A return trip with no mapping on this invoice fails the request like any other trip.
            InvoiceTripDetails returnTripMapping = tripIdToInvoiceTripDetailsMap.get(unbilledTripDTO.getReturnTrip().getTripId());
            if (returnTripMapping == null) {
              throw new InvoicingException("Trip Mapping with invoice not found.");
            }
            unbilledTripDTO.getReturnTrip().setPreTaxAmount(returnTripMapping.getOutstandingAmount());
          }
        }
        break;
      }
      case LINE_ITEM: {
        List<InvoiceLineItemDetails> lineItemDetailsList = (List<InvoiceLineItemDetails>) invoiceComponentService
            .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.LINE_ITEM);
        lineItemDetailsDTOS = new ArrayList<>();
        for (InvoiceLineItemDetails invoiceLineItemDetails : lineItemDetailsList) {
          LineItemDetailsDTO lineItemDetailsDTO = new LineItemDetailsDTO();
          lineItemDetailsDTO.setLineItemId(invoiceLineItemDetails.getLineItemId());
          lineItemDetailsDTO.setDescription(invoiceLineItemDetails.getDescription());
          // As with trips, a line item is shown at its outstanding amount, not its base amount.
          lineItemDetailsDTO.setAmount(invoiceLineItemDetails.getOutstandingAmount());
          lineItemDetailsDTOS.add(lineItemDetailsDTO);
        }
        break;
      }
      default:
        break;
    }
    // If the state cache knows the stored code, placeOfSupply becomes "DisplayName, Code" (display
    // name, a comma, a space, then the code). Otherwise the raw code from the invoice is used
    // unchanged.
    String placeOfSupply = invoice.getPlaceOfSupply();
    StateDTO stateDTO = this.stateCacheService.getStateDetailsByStateCode(placeOfSupply);
    if (stateDTO != null) {
      placeOfSupply = new StringBuilder()
          .append(stateDTO.getDisplayName())
          .append(",").append(' ')
          .append(stateDTO.getCode())
          .toString();
    }
    // Each GST percent is a fixed value chosen by whether the invoice carries a positive amount of
    // that tax. For example, IGST 120 with CGST, SGST and UGST all 0 gives igstPercent 12.0 and
    // the other three 0.0.
    return NoteDetailsDTO.builder()
        .invoiceNumber(invoice.getInvoiceNumber())
        .invoiceType(invoice.getInvoiceType().name())
        .serviceType(invoice.getServiceType().name())
        .clientCode(invoice.getClientCode())
        .baseInvoiceAmount(invoice.getBaseAmount())
        .igstPercent(invoice.getIgst().compareTo(BigDecimal.ZERO) > 0 ? 12.0 : 0.0)
        .cgstPercent(invoice.getCgst().compareTo(BigDecimal.ZERO) > 0 ? 6.0 : 0.0)
        .sgstPercent(invoice.getSgst().compareTo(BigDecimal.ZERO) > 0 ? 6.0 : 0.0)
        .ugstPercent(invoice.getUgst().compareTo(BigDecimal.ZERO) > 0 ? 6.0 : 0.0)
        .dortavikGstin(invoice.getDortavikGstin())
        .dortavikAddress(invoice.getDortavikAddress())
        .dortavikPan("AAFCT0838F")
        .clientGstin(invoice.getClientGstin())
        .clientAddress(invoice.getClientAddress())
        .clientPan(invoice.getClientPan())
        .placeOfSupply(placeOfSupply)
        .url(invoice.getUrl())
        .dortavikHscCode(invoice.getDortavikHsc())
        .componentType(componentType.name())
        .lineItemDetailsDTOList(lineItemDetailsDTOS)
        .unbilledTripDTOList(unbilledTripDTOS)
        .build();
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED, readOnly = true, noRollbackFor = Exception.class)
  public NoteComponentDTO getComponentsForNote(String noteNumber) {
    Note note = getNoteByNumber(noteNumber);
    if (note == null) {
      log.error("Note {} not found.", noteNumber);
      throw new InvoicingException("No note with this number found.");
    }
    NoteComponentDTO noteComponentDTO = new NoteComponentDTO();
    List<LineItemDetailsDTO> lineItemDetailsDTOList = null;
    List<UnbilledTripDTO> unbilledTripDTOList = null;
    List<UnbilledConsignmentDTO> unbilledConsignmentList = null;
    // Mappings are keyed by component id. Collectors.toMap throws IllegalStateException if two
    // mappings share an id.
    Map<String, NoteComponentMapping> componentIdsVsNoteComponentMappingDetails = note.getNoteComponentMappings()
        .stream().collect(Collectors.toMap(NoteComponentMapping::getComponentId, t -> t));
    // The component type is read from the first mapping, and every other mapping is treated as
    // having the same type. A note with no mappings throws IndexOutOfBoundsException here.
    ComponentType componentType = note.getNoteComponentMappings().get(0).getComponentType();
    switch (componentType) {
      case TRIP:
        unbilledTripDTOList = new ArrayList<>();
        // Trips are fetched from the prime billing service by the mapped ids, under the caller's
        // current business context.
        Response<List<UnbilledTripDTO>> responseListUnbilledTripDTO = this.primeBillingClient.getTripsByIds(UserContext.current().getBusinessContext().name(), new ArrayList<String>(componentIdsVsNoteComponentMappingDetails.keySet()));
        List<UnbilledTripDTO> tripsByIds = responseListUnbilledTripDTO.getResponse();
        if (CollectionUtils.isEmpty(tripsByIds)) {
          throw new InvoicingException("Unable to fetch trips at the moment.");
        }
        // A fetched trip is added only if its own id is mapped. Its return trip is added as a
        // separate entry only if the return trip's id is mapped. So one fetched trip yields zero,
        // one or two entries.
        for (UnbilledTripDTO trip : tripsByIds) {
          String tripId = trip.getTripId();
          if (componentIdsVsNoteComponentMappingDetails.get(tripId) != null) {
            trip.setNoteReason(componentIdsVsNoteComponentMappingDetails.get(tripId).getReason());
            trip.setNoteRemarks(componentIdsVsNoteComponentMappingDetails.get(tripId).getRemarks());
            unbilledTripDTOList.add(trip);
          }
          if (trip.getReturnTrip() != null && componentIdsVsNoteComponentMappingDetails
              .get(trip.getReturnTrip().getTripId()) != null) {
            String returnTripId = trip.getReturnTrip().getTripId();
            trip.getReturnTrip()
                .setNoteReason(componentIdsVsNoteComponentMappingDetails.get(returnTripId).getReason());
            trip.getReturnTrip()
                .setNoteRemarks(componentIdsVsNoteComponentMappingDetails.get(returnTripId).getRemarks());
            unbilledTripDTOList.add(trip.getReturnTrip());
          }
        }
        break;
      case LINE_ITEM:
        lineItemDetailsDTOList = new ArrayList<>();
        List<InvoiceLineItemDetails> lineItemDetailsList = (List<InvoiceLineItemDetails>) invoiceComponentService
            .getByInvoiceIdAndComponentType(note.getInvoice().getId(), ComponentType.LINE_ITEM);
        for (InvoiceLineItemDetails invoiceLineItemDetails : lineItemDetailsList) {
          if (componentIdsVsNoteComponentMappingDetails.get(invoiceLineItemDetails.getLineItemId()) != null) {
            LineItemDetailsDTO lineItemDetailsDTO = new LineItemDetailsDTO();
            lineItemDetailsDTO.setLineItemId(invoiceLineItemDetails.getLineItemId());
            lineItemDetailsDTO.setDescription(invoiceLineItemDetails.getDescription());
            // Unlike fetchDetailsForNoteCreation, the line item is shown at its base amount rather
            // than its outstanding amount.
            lineItemDetailsDTO.setAmount(invoiceLineItemDetails.getBaseAmount());
            lineItemDetailsDTO.setNoteReason(
                componentIdsVsNoteComponentMappingDetails.get(invoiceLineItemDetails.getLineItemId()).getReason());
            lineItemDetailsDTO.setNoteRemarks(
                componentIdsVsNoteComponentMappingDetails.get(invoiceLineItemDetails.getLineItemId()).getRemarks());
            lineItemDetailsDTOList.add(lineItemDetailsDTO);
          }
        }
        break;
      case CONSIGNMENT:
        unbilledConsignmentList = new ArrayList<>();
        Response<List<UnbilledConsignmentDTO>> consignmentsResponse = zoomBillingClient
            .getUnbilledConsignmentDTOByIds(UserContext.current().getBusinessContext().name(),
                new ArrayList<>(componentIdsVsNoteComponentMappingDetails.keySet()), true);
        // A missing response and an empty list are reported with different messages, so the caller
        // can tell a failed call from a call that found nothing.
        if(consignmentsResponse == null || consignmentsResponse.getResponse() == null){
          throw new InvoicingException("Unable to fetch consignments at the moment.");
        }
        List<UnbilledConsignmentDTO> cnBooks = consignmentsResponse.getResponse();
        if (CollectionUtils.isEmpty(cnBooks)) {
          throw new InvoicingException("No details available for cnbooks.");
        }
        // Reason and remarks for each consignment come from the mapping whose component id equals
        // the consignment's cnBookId.
        for (UnbilledConsignmentDTO cnBook : cnBooks) {
          cnBook.setNoteReason(componentIdsVsNoteComponentMappingDetails.get(cnBook.getCnBookId()).getReason());
          cnBook.setNoteRemarks(componentIdsVsNoteComponentMappingDetails.get(cnBook.getCnBookId()).getRemarks());
          unbilledConsignmentList.add(cnBook);
        }
        break;
      default:
        break;
    }
    noteComponentDTO.setComponentType(componentType);
    noteComponentDTO.setLineItemDetailsDTOList(lineItemDetailsDTOList);
    noteComponentDTO.setUnbilledTripDTOList(unbilledTripDTOList);
    noteComponentDTO.setUnbilledConsignmentDTOList(unbilledConsignmentList);
    return noteComponentDTO;
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public boolean dispatch(String noteNumber, DispatchDetailsDTO dispatchDetailsDTO) {
    roleValidationService.validateRole(InvoiceAction.VIEW_INVOICE_ACTIONS);
    Note note = getNoteByNumber(noteNumber);
    if (note == null) {
      throw new InvoicingException("Note " + noteNumber + " does not exist.");
    }
    // Dispatch is allowed only once the note's status order has reached APPROVED. REJECTED is
    // excluded by name, whatever its position in the order.
    if (note.getStatus().getOrder() < InvoiceStatus.APPROVED.getOrder() || InvoiceStatus.REJECTED.equals(note.getStatus())) {
      throw new InvoicingException("Note can only be dispatched after approval.");
    }
    DispatchDetails dispatchDetails = null;
    // The status moves to DISPATCHED first. Dispatch details are saved only when that transition
    // succeeds. Any other code makes the method return false without throwing.
    StateTransitionResponseCode strc = this.noteHelperService
        .changeNoteStatus(noteNumber, InvoiceStatus.DISPATCHED, "");
    if (StateTransitionResponseCode.SUCCESS.equals(strc)) {
      dispatchDetails = this.invoiceDispatchService.saveForNote(note, dispatchDetailsDTO);
    }
    return dispatchDetails != null;
  }

  @Override
  public ImportLog bulkDispatch(MultipartFile multipartFile) {
    roleValidationService.validateRole(InvoiceAction.VIEW_INVOICE_ACTIONS);
    // The uploaded file runs as an import job of type NOTE_DISPATCH_DETAILS, which is handled
    // outside this method. The returned ImportLog records that job.
    return this.importJobService.executeImport(multipartFile, ImportType.NOTE_DISPATCH_DETAILS, null);
  }

  @Override
  @Transactional
  public PaginatedResponse<InvoiceDTO> getPaginatedNotesByFilters(InvoiceFilterDTO invoiceFilterDTO,
      Integer pageNumber, Integer pageSize) {
    // Paging is clamped. A page below 1 becomes 1, and a size outside 1..MAX_PAGE_SIZE becomes
    // DEFAULT_PAGE_SIZE. For example, page 0 with size 0 becomes page 1 at the default size.
    pageNumber = pageNumber < 1 ? 1 : pageNumber;
    pageSize = (pageSize >= 1 && pageSize <= Constants.MAX_PAGE_SIZE) ? pageSize : Constants.DEFAULT_PAGE_SIZE;
    // The filter's service type is taken from the caller's business context by name. valueOf
    // throws IllegalArgumentException if ServiceType has no constant of that name.
    ServiceType serviceType = ServiceType.valueOf(UserContext.current().getBusinessContext().name());
    Long count = noteDao.getNoteCountByFilters(invoiceFilterDTO.getClientCodes(),
        invoiceFilterDTO.getStatuses(), serviceType, invoiceFilterDTO.getInvoiceNumbers(),
        invoiceFilterDTO.getFromDate(), invoiceFilterDTO.getToDate());
    // The count query runs first, and the page query is skipped when it finds nothing. The count
    // is returned either way so the client can show a total.
    if (count > 0) {
      List<InvoiceDTO> dtos = getByFilters(invoiceFilterDTO.getClientCodes(),
          invoiceFilterDTO.getStatuses(), serviceType, invoiceFilterDTO.getInvoiceNumbers(),
          invoiceFilterDTO.getFromDate(), invoiceFilterDTO.getToDate(), pageNumber, pageSize);
      return new PaginatedResponse(dtos, count, pageNumber, pageSize);
    }
    return new PaginatedResponse(new ArrayList<>(), count, pageNumber, pageSize);
  }


  @Override
  @Transactional
  public List<InvoiceDTO> getByFilters(List<String> clientCodes, List<InvoiceStatus> statuses, ServiceType serviceType,
      List<String> invoiceNumbers, Long fromDate, Long toDate, Integer pageNumber, Integer pageSize) {
    // exportNoteDetails calls this with null page number and size. Whatever the DAO does with
    // nulls applies to the export.
    List<Note> notes = noteDao
        .getNotesByFilters(clientCodes, statuses, serviceType, invoiceNumbers, fromDate, toDate, pageNumber, pageSize);
    return noteHelperService.convert(notes, true);
  }

  @Override
  public Map<String, String> sendEmail(EmailRequestDTO emailRequestDTO) {
    roleValidationService.validateRole(InvoiceAction.VIEW_INVOICE_ACTIONS);
    List<String> invoiceNumbers = emailRequestDTO.getInvoiceNumbers();
    Map<String, String> invoiceEmailStatus = Maps.newHashMap();
    // Each note is first moved to EMAILED. The client email is sent only if that transition
    // returns SUCCESS. The map value is the transition code name, or the exception message if
    // sending failed.
    for (String invoiceNumber : invoiceNumbers) {
      Note note = getNoteByNumber(invoiceNumber);
      StateTransitionResponseCode strc = this.noteHelperService
          .changeNoteStatus(invoiceNumber, InvoiceStatus.EMAILED, "");
      invoiceEmailStatus.put(invoiceNumber, strc.name());
      if (StateTransitionResponseCode.SUCCESS.equals(strc)) {
        try {
          ClientDTO clientDTO = this.clientService.getClientDetails(note.getClientCode());
          this.invoiceNotificationService.sendClientEmail(note, clientDTO);
          invoiceEmailStatus.put(invoiceNumber, strc.name());
        } catch (Exception e) {
          // A failed send is logged and recorded per note. The loop continues, and the status
          // change already made is not reverted here.
          log.info("Failed to send email for invoice, error {} ", ExceptionUtils.getFullStackTrace(e));
          invoiceEmailStatus.put(invoiceNumber, e.getMessage());
        }
      }
    }
    // The internal summary email is sent once, after all notes are processed, and carries the
    // map's toString, including failures.
    this.invoiceNotificationService.sendInternalEmail(invoiceEmailStatus.toString());
    return invoiceEmailStatus;
  }

  @Override
  public FileDTO downloadNotePdf(InvoiceDownloadRequestDTO invoiceDownloadRequestDTO) {
    List<String> noteNumbers = invoiceDownloadRequestDTO.getInvoiceNumbers();
    List<Note> notes = getNoteByNumberIn(noteNumbers);
    Map<String, String> fileNameVsS3Key = Maps.newHashMap();
    // The empty check applies to notes found, not numbers requested. Unknown numbers are silently
    // dropped as long as at least one note matches.
    if (CollectionUtils.isEmpty(notes)) {
      throw new InvoicingException("No notes found for download.");
    }
    for (Note note : notes) {
      // Notes with no stored PDF URL are skipped. If every note is skipped, an empty map goes to
      // the zip export.
      if ((StringUtils.isEmpty(note.getUrl()) || StringUtils.isBlank(note.getUrl()))) {
        continue;
      }
      // Keys are generated file names, so two notes producing the same name keep only the later S3
      // key.
      fileNameVsS3Key.put(CommonUtils.getNoteS3FileName(note), CommonUtils.getS3Key(note));
    }
    return new FileDTO(commonHelperService.getZippedExport(fileNameVsS3Key),
        "notes-pdf-" + CommonUtils.getCurrentTime(), "application/zip");
  }

  @Override
  public List<Note> getNoteByNumberIn(List<String> noteNumbers) {
    return noteRepository.findByNoteNumberIn(noteNumbers);
  }

  @Override
  @Transactional
  public FileDTO exportNoteDetails(InvoiceFilterDTO invoiceFilterDTO) throws IOException {
    // A blank or empty service type is passed on as null. Any other value must match a ServiceType
    // constant, or valueOf throws.
    ServiceType serviceType =
        (StringUtils.isEmpty(invoiceFilterDTO.getServiceType()) || StringUtils
            .isBlank(invoiceFilterDTO.getServiceType())) ? null
            : ServiceType.valueOf(invoiceFilterDTO.getServiceType());
    log.info("Exporting note details.");
    List<InvoiceDTO> notes = getByFilters(invoiceFilterDTO.getClientCodes(),
        invoiceFilterDTO.getStatuses(), serviceType, invoiceFilterDTO.getInvoiceNumbers(),
        invoiceFilterDTO.getFromDate(), invoiceFilterDTO.getToDate(), null, null);
    List<List<String>> notesData = Lists.newArrayList();
    // Each InvoiceDTO contributes exactly one CSV row, in the order returned by getByFilters.
    notes.forEach(invoiceDTO -> notesData.add(invoiceDTO.getDataForCsv()));
    return new FileDTO(CommonUtils.getCsv(notesData, NOTE_EXPORT_HEADERS),
        "note-export-" + CommonUtils.getCurrentTime() + ".csv", "text/csv");
  }

  @Override
  public Boolean forceGeneratePdfAndUpload(String noteNumber) {
    Note note = getNoteByNumber(noteNumber);
    if (note == null) {
      throw new InvoicingException("No note " + noteNumber + "found.");
    }
    // Returns false when no regeneration is allowed. PRIME and GREEN regenerate only while the
    // internal status order is below PDF_UPLOADED, ZOOM_RETAIL only while the note has no URL,
    // ZOOM_CORPORATE and ZOOM_FRANCHISE never, and any other service type always.
    switch (note.getServiceType()) {
      case PRIME:
      case GREEN:
        if (note.getInternalStatus().getOrder() < InvoiceStatus.PDF_UPLOADED.getOrder()) {
          break;
        }
        return false;
      case ZOOM_CORPORATE:
        return false;
      case ZOOM_RETAIL:
        if (StringUtils.isNotEmpty(note.getUrl())) {
          return false;
        }
        break;
      case ZOOM_FRANCHISE:
        return false;
      default:
        break;
    }
    // Generation here runs synchronously on the caller's thread through the single-argument
    // overload, unlike the background path, which passes a template name.
    this.invoiceUploadService.generateNoteAndUpload(noteNumber);
    return true;
  }

  @Override
  public ResponseEntity<byte[]> getSampleDispatchCsv() {
    try {
      // The IOException from building the sample is logged and rethrown as an InvoicingException
      // with a generic message.
      return importJobService.getSample(ImportType.NOTE_DISPATCH_DETAILS);
    } catch (IOException e) {
      log.error("Error in downloading sample file for dispacth: {}", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Error in downloading sample file.");
    }
  }

  @Override
  public List<String> getReasonsForNoteCreation() {
    List<NoteReason> noteReasons = noteReasonRepository.findAllByActiveIsTrue();
    // An empty or null result becomes a new empty list, so callers never receive null.
    if(CollectionUtils.isEmpty(noteReasons)){
      return Lists.newArrayList();
    }
    return noteReasons.stream().map(NoteReason::getReason).collect(Collectors.toList());
  }

  @Override
  public PaginatedResponse<NoteViewDTO> viewChangeLogsForNoteCreation(InvoiceFilterDTO invoiceFilterDTO,
      Integer pageNumber, Integer pageSize) {
    pageNumber = pageNumber < 1 ? 1 : pageNumber;
    // Same clamping rules as getPaginatedNotesByFilters.
    pageSize = (pageSize >= 1 && pageSize <= Constants.MAX_PAGE_SIZE) ? pageSize : Constants.DEFAULT_PAGE_SIZE;
    Long count = noteDao.getNotesForChangeLogsCount(invoiceFilterDTO.getClientCodes(),
        invoiceFilterDTO.getInvoiceNumbers(), invoiceFilterDTO.getFromDate(),
        invoiceFilterDTO.getToDate(), pageNumber, pageSize);
    if (count > 0) {
      List<NoteViewDTO> dtos = noteDao.getNotesForChangeLogs(invoiceFilterDTO.getClientCodes(),
          invoiceFilterDTO.getInvoiceNumbers(), invoiceFilterDTO.getFromDate(),
          invoiceFilterDTO.getToDate(), pageNumber, pageSize);
      // The client name is looked up once per row, so a full page makes one clientService call per
      // entry.
      dtos.forEach(dto -> dto.setClientName(clientService.getClientName(dto.getClientCode())));
      return new PaginatedResponse(dtos, count, pageNumber, pageSize);
    }
    return new PaginatedResponse(new ArrayList<>(), count, pageNumber, pageSize);
  }

  @Override
  public FileDTO createNoteFromChangeLogs(InvoiceFilterDTO invoiceFilterDTO) throws IOException {
    Map<String, String> errorLogs = Maps.newHashMap();
    List<String> invoiceNumbers = invoiceFilterDTO.getInvoiceNumbers();
    // Sets the current UserContext to ZOOM_CORPORATE for the rest of this call, so every lookup
    // below runs under that business context.
    UserContext.current().setBusinessContext(BusinessContext.ZOOM_CORPORATE);
    List<Invoice> invoices = this.invoiceService.getInvoiceByNumberIn(invoiceNumbers);
    if (CollectionUtils.isEmpty(invoices)) {
      throw new InvoicingException("No Invoices Found in Note Creation.");
    }
    // Uses the same rule as dispatch: invoices whose status order is below APPROVED, or that are
    // REJECTED, get an error row instead of a note.
    List<Invoice> rejectedInvoices = invoices.stream()
        .filter(
            invoice -> invoice.getStatus().getOrder() < InvoiceStatus.APPROVED.getOrder() ||
                InvoiceStatus.REJECTED.equals(invoice.getStatus()))
        .collect(Collectors.toList());
    rejectedInvoices.forEach(rejectedInvoice -> errorLogs.put(rejectedInvoice.getInvoiceNumber(),
        "Note can only be created for approved invoices."));
    // The rejected list holds the same instances taken from invoices, so removeAll removes exactly
    // those entries and keeps the approved ones.
    invoices.removeAll(rejectedInvoices);
    if (CollectionUtils.isEmpty(invoices)) {
      log.info("No invoices found for note generation.");
      // If every invoice was rejected, the error CSV is returned. If no invoices were left and
      // there were no errors, the method returns null.
      if (MapUtils.isNotEmpty(errorLogs)) {
        return new FileDTO(CommonUtils.getCsvFromMap(errorLogs, ERROR_FILE_HEADERS), "error-file.csv", "text/csv");
      }
      return null;
    }
    // Collectors.toMap throws IllegalStateException if the service returned two invoices with the
    // same number.
    Map<String, Invoice> invoiceMap = invoices.stream().collect(Collectors.toMap(Invoice::getInvoiceNumber, t -> t));
    List<InvoiceChangeLogDetails> invoiceChangeLogDetails = invoiceChangeLogDetailsService
        .getByInvoiceNumbers(invoiceMap.keySet());
    if (CollectionUtils.isEmpty(invoiceChangeLogDetails)) {
      throw new InvoicingException("No Change Logs Found for Invoices in Note Creation.");
    }
    // Groups change logs by invoice number, so each invoice yields one note built from all its
    // changes.
    Map<String, List<InvoiceChangeLogDetails>> invoiceChangeLogDetailsMap = Maps.newHashMap();
    invoiceChangeLogDetails.forEach(cl -> invoiceChangeLogDetailsMap
        .computeIfAbsent(cl.getInvoiceNumber(), k -> new ArrayList<>())
        .add(cl));
    // Only invoices that have change logs are visited. An approved invoice without logs gets
    // neither a note nor an error row.
    for (String invoiceNumber : invoiceChangeLogDetailsMap.keySet()) {
      List<InvoiceChangeLogDetails> currentChanges = invoiceChangeLogDetailsMap.get(invoiceNumber);
      try {
        // Each invoice is handled on its own. A failure records the exception message under that
        // invoice number and the loop continues. The PDF task is submitted right away, with no
        // wait for a commit.
        Note note = this.noteHelperService.createNoteForChangeLogs(invoiceNumber, currentChanges);
        this.createNotePdfAsync(note);
      } catch (Exception e) {
        log.error("Error occured while creating note : {}", ExceptionUtils.getFullStackTrace(e));
        errorLogs.put(invoiceNumber, e.getMessage());
      }
    }
    // Example: for approved A and rejected B, B's row reads "Note can only be created for approved
    // invoices." and A gets a note. A file is returned only if some row exists.
    if (MapUtils.isNotEmpty(errorLogs)) {
      return new FileDTO(CommonUtils.getCsvFromMap(errorLogs, ERROR_FILE_HEADERS), "error-file.csv", "text/csv");
    }
    return null;
  }

  @Override
  public Long getInvoiceIdForNote(String noteNumber) {
    // An unknown note number raises a NullPointerException here instead of an InvoicingException.
    return getNoteByNumber(noteNumber).getInvoice().getId();
  }

  @Override
  @Transactional
  public void appendNoteDocumentsToRetailPublicDocument(String invoiceNumber, String noteNumber) {
    // Empty input is not an error: the method logs and returns without touching the invoice or the
    // note.
    if (StringUtils.isEmpty(invoiceNumber) || StringUtils.isEmpty(noteNumber)) {
      log.info("Invoice number/Note number cannot be empty. Returning..");
      return;
    }
    Invoice invoice = invoiceService.getInvoiceByNumber(invoiceNumber);
    if (invoice == null) {
      throw new InvoicingException("invoice not found");
    }
    Note note = getNoteByNumber(noteNumber);
    if (note == null) {
      throw new InvoicingException("note not found");
    }
    invoiceUploadService.triggerAppendNoteDocumentToRetailInvoiceDocument(invoice, note);
  }

  @Override
  @Transactional
  public void triggerRetailInvoiceDocumentPublish(String invoiceNumber) {
    if (StringUtils.isEmpty(invoiceNumber)) {
      log.info("Invoice number cannot be empty. Returning..");
      return;
    }
    Invoice invoice = invoiceService.getInvoiceByNumber(invoiceNumber);
    if (invoice == null) {
      throw new InvoicingException("invoice not found");
    }
    // Only the first consignment component of the invoice is used to find the consignment book.
    InvoiceConsignmentDetails invoiceConsignmentDetails = (InvoiceConsignmentDetails) invoiceComponentService
        .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.CONSIGNMENT).get(0);
    if (invoiceConsignmentDetails == null) {
      throw new InvoicingException("component not found");
    }
    Response<List<ConsignmentBookDTO>> cnBookDtoRes = zoomBillingClient
        .getCnBookDTOByIds(BusinessContext.valueOf(invoice.getServiceType().name()).name(),
            new HashSet<>(Collections.singletonList(invoiceConsignmentDetails.getCnBookId())));
    if (cnBookDtoRes == null || CollectionUtils.isEmpty(cnBookDtoRes.getResponse())) {
      throw new InvoicingException("cnbook not found");
    }
    // Every note linked to the invoice is passed along, so the published copy covers all of them.
    List<Note> notes = getByInvoiceIds(Collections.singletonList(invoice.getId()));
    // The cnote comes from the first book in the response, matching the single id requested above.
    String cnote = cnBookDtoRes.getResponse().get(0).getCnote();
    log.info("triggerRetailInvoiceDocumentPublish for cnote - {}", cnote);
    invoiceUploadService.triggerNotifyAndSharePublicRetailInvoiceCopy(invoice, cnote, notes);
  }


  /**
   * Submits the note pdf generation and upload to a background executor; submission failures are only logged.
   *
   * @param note
   */
  @Override
  public void createNotePdfAsync(Note note) {
    try {
      // Executors are requested by this class's runtime name, so all note PDF tasks from this
      // service go to that one executor.
      ContextAwareExecutor contextAwareExecutor = executorFactory.getExecutor(getClass().getName());
      // The task holds only the note number and service type, not the entity, so nothing from the
      // request's persistence context is carried onto the worker thread.
      NotePdfGenerator notePdfGenerator = new NotePdfGenerator(this.invoiceUploadService, "DortavikNoteTemplate.vm",
          note.getNoteNumber(), note.getServiceType());
      contextAwareExecutor.submit(notePdfGenerator);
    } catch (Exception e) {
      log.error("Failed to submit note pdf generation task for {}, Error: {}", note.getNoteNumber(),
          ExceptionUtils.getFullStackTrace(e));
    }
  }

  @Override
  public List<Note> getByInvoiceIds(List<Long> invoiceIds) {
    return noteRepository.findByInvoiceIn(invoiceIds);
  }

  @AllArgsConstructor
  public static class NotePdfGenerator implements Runnable {

    private InvoiceUploadService invoiceUploadService;
    private String template;
    private String noteNumber;
    private ServiceType serviceType;

    @Override
    public void run() {
      log.info("Submitting async note pdf generation task for {}", noteNumber);
      try {
        // The business context is set from the note's service type before the upload, so the work
        // runs under the note's own service and not whatever context the worker thread holds.
        UserContext.current().setBusinessContext(CommonUtils.serviceTypeIntoBusinessContext(serviceType));
        invoiceUploadService.generateNoteAndUpload(noteNumber, template);
      } catch (Exception e) {
        log.info("Note pdf creation/upload failed for {}, Error: {}", noteNumber, ExceptionUtils.getFullStackTrace(e));
      }
    }
  }

}
