/*
 * Moves notes through their status workflow and converts them into invoice DTOs for display. It
 * also builds consignment notes automatically from invoice change logs. Status changes go through
 * the entity approval service and record ledger entries; the system-driven variants write the
 * status or the ledger directly. A change-log note is grouped per consignment, checked for pending
 * notes, signed, taxed and saved. It is then auto-approved, the consumed log ids are published to
 * Zoom billing, and the logs are deleted. A note keeps two fields, a visible status and an
 * internal status, and the methods here do not always update both.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.entity.mysql.EntityActionLedger;
import com.dortavik.finance.enums.StateTransitionResponseCode;
import com.dortavik.finance.pojo.EntityAction;
import com.dortavik.finance.repository.mysql.EntityActionLedgerRepository;
import com.dortavik.finance.service.entityApproval.EntityApprovalService;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.event.producer.ZoomBillingChangeLogAckPublisher;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceRepository;
import com.dortavik.invoicing.repository.mysql.NoteRepository;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.ErpIntegrationService;
import com.dortavik.invoicing.service.InvoiceChangeLogDetailsService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.NoteComponentMappingService;
import com.dortavik.invoicing.service.NoteHelperService;
import com.dortavik.invoicing.utils.MathUtils;
import com.dortavik.zoom.billing.dto.ConsignmentChangeLogAckPayload;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NoteHelperServiceImpl implements NoteHelperService {

  private static final Logger log = LoggerFactory.getLogger(NoteHelperServiceImpl.class);

  @Autowired
  private NoteRepository noteRepository;

  @Autowired
  private InvoiceRepository invoiceRepository;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Autowired
  private EntityApprovalService entityApprovalService;

  @Autowired
  private ClientService clientService;

  @Autowired
  private CommonHelperService commonHelperService;

  @Autowired
  private EntityActionLedgerRepository entityActionLedgerRepository;

  @Autowired
  private ErpIntegrationService erpIntegrationService;

  @Autowired
  private NoteComponentMappingService noteComponentMappingService;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Autowired
  private InvoiceChangeLogDetailsService invoiceChangeLogDetailsService;

  @Autowired
  private ZoomBillingChangeLogAckPublisher zoomBillingPublisher;

  /**
   * Returns INVALID_STATE or the approval service's code without changing the note, unless that
   * code is SUCCESS. Any exception rolls back the whole change, including the approval side
   * effects of an APPROVED move.
   */
  @Override
  @Transactional(rollbackFor = Exception.class)
  public StateTransitionResponseCode changeNoteStatus(String noteNumber, InvoiceStatus toStatus,
      String rejectionReason) {

    log.info("Trying to change status of note : {}, toStatus : {}", noteNumber, toStatus);

    Note note = noteRepository.findByNoteNumber(noteNumber);

    if (note == null) {
      throw new InvoicingException("No note with number " + noteNumber + "found.");
    }

    // A target ordered before EMAILED must sit exactly one step after the note's internal status.
    // For example, moving to an order-5 status needs internal order 4. The one exception is a note
    // whose visible status is CREATED, which may go to REJECTED. Targets at or after EMAILED skip
    // this check.
    if (toStatus.getOrder() < InvoiceStatus.EMAILED.getOrder() &&
        note.getInternalStatus().getOrder() != toStatus.getOrder() - 1 &&
        !(toStatus.equals(InvoiceStatus.REJECTED) && note.getStatus()
            .equals(InvoiceStatus.CREATED))) {
      return StateTransitionResponseCode.INVALID_STATE;
    }

    EntityAction entityAction =
        EntityAction.builder().fromStateCode(note.getStatus().toString()).toStateCode(
            toStatus.toString()).entityCode(noteNumber).entityType(EntityType.NOTE).build();

    log.info("Checking whether status change to : {} is allowed for contract id : {}", toStatus,
        noteNumber);

    StateTransitionResponseCode code = entityApprovalService.getEntityApproval(entityAction);

    if (StateTransitionResponseCode.SUCCESS.equals(code)) {
      note.setStatus(toStatus);
      // The visible status always becomes the target, while the internal status follows it only
      // for the listed cases; any other target leaves the internal status as it was.
      switch (toStatus) {
        case APPROVED:
          invoiceComponentService.approveNote(note);
          note.setInternalStatus(InvoiceStatus.APPROVED);
          break;
        case PENDING_IRN:
        case PENDING_IRN_PDF:
          note.setInternalStatus(toStatus);
          break;
        case REJECTED:
          note.setInternalStatus(InvoiceStatus.REJECTED);
          // The rejection reason is kept in the note's remarks, which convert later copies onto
          // the REJECTED ledger action.
          note.setRemarks(rejectionReason);
          break;
        case EMAILED:
          note.setInternalStatus(InvoiceStatus.EMAILED);
          break;
        case DISPATCHED:
          note.setInternalStatus(InvoiceStatus.DISPATCHED);
          break;
        default:
          break;
      }
      note = noteRepository.save(note);
      if (InvoiceStatus.APPROVED.equals(toStatus)) {
        // The push runs after the save, so the ERP call receives the saved note.
        erpIntegrationService.pushNoteToErp(note);
      }
    }
    return code;
  }

  @Override
  public List<InvoiceDTO> convert(List<Note> notes, boolean percolate) {
    List<InvoiceDTO> invoiceDTOS = new ArrayList<>();
    // Keyed by note number, which convert(Note) also puts into invoiceNumber; this lets the loop
    // below match a DTO back to its rejected note.
    Map<String, Note> rejectedNotes = Maps.newHashMap();
    if (!CollectionUtils.isEmpty(notes)) {
      notes.forEach(i -> {
        if (InvoiceStatus.REJECTED.equals(i.getStatus())) {
          rejectedNotes.put(i.getNoteNumber(), i);
        }
        invoiceDTOS.add(convert(i));
      });
    }
    // Percolation fills each DTO's status-to-action map. The REJECTED entry's remarks are then
    // replaced by the note's own remarks, which hold the rejection reason.
    if (percolate) {
      commonHelperService.percolateStatusActionMap(invoiceDTOS, EntityType.NOTE);
      invoiceDTOS.forEach(invoiceDTO -> {
        if (rejectedNotes.get(invoiceDTO.getInvoiceNumber()) != null) {
          Map<String, EntityActionLedgerDTO> statusToAction = invoiceDTO.getStatusToAction();
          EntityActionLedgerDTO entityActionLedgerDTO = statusToAction
              .get(InvoiceStatus.REJECTED.name());
          entityActionLedgerDTO
              .setRemarks(rejectedNotes.get(invoiceDTO.getInvoiceNumber()).getRemarks());
          statusToAction.put(InvoiceStatus.REJECTED.name(), entityActionLedgerDTO);
          invoiceDTO.setStatusToAction(statusToAction);
        }
      });
    }
    return invoiceDTOS;
  }

  @Override
  public InvoiceDTO convert(Note note) {

    // Takes the type from the first mapping only, so the note must have at least one mapping.
    // Line-item notes show no component count; others show how many mappings they have.
    Integer numberOfComponents =
        ComponentType.LINE_ITEM
            .equals(note.getNoteComponentMappings().iterator().next().getComponentType()) ? null
            : note.getNoteComponentMappings().size();

    return InvoiceDTO.builder()
        .invoiceNumber(note.getNoteNumber())
        .type(note.getType().name())
        .clientCode(note.getClientCode())
        .clientName(clientService.getClientDetails(note.getClientCode()).getName())
        .createdAt(note.getCreatedAt().getTime())
        .createdBy(note.getCreatedBy())
        .status(note.getStatus())
        .baseAmount(note.getBaseAmount())
        .igst(note.getIgst())
        .sgst(note.getSgst())
        .cgst(note.getCgst())
        .ugst(note.getUgst())
        .totalAmount(note.getTotalAmount())
        .remarks(note.getRemarks())
        .numberOfComponents(numberOfComponents)
        .url(note.getUrl())
        .build();
  }

  /**
   * Updates only the internal status, with no approval check and no ledger entry; the visible
   * status is left alone.
   */
  @Override
  public Note changeStatusWithoutAuthorization(Note note, InvoiceStatus status) {
    note.setInternalStatus(status);
    return noteRepository.save(note);
  }

  @Override
  public Note getNoteByNumber(String noteNumber) {
    return noteRepository.findByNoteNumber(noteNumber);
  }

  /**
   * Records a system-authored ledger row with the enum names as both code and name, then sets the
   * visible status; the internal status is not touched.
   */
  @Override
  public Note changeNoteStatusWithoutAuthorization(Note note, InvoiceStatus fromStatus,
      InvoiceStatus toStatus) {

    EntityActionLedger entityActionLedger = EntityActionLedger.builder()
        .entityCode(note.getNoteNumber())
        .entityType(EntityType.NOTE.name()).fromStateCode(fromStatus.name())
        .fromStateName(fromStatus.name()).toStateCode(toStatus.name()).toStateName(toStatus.name())
        .createdTimestamp(new DateTime())
        .createdBy("By System").build();
    note.setStatus(toStatus);
    entityActionLedgerRepository.save(entityActionLedger);
    return noteRepository.save(note);
  }

  @Override
  public List<Note> getNotesForInvoiceIds(List<Long> invoiceIds) {
    return noteRepository.findByInvoiceIn(invoiceIds);
  }

  /**
   * The steps are: group the logs per consignment booking, refuse if any booking already has a
   * CREATED note, and sum the amounts. Next, pick DEBIT or CREDIT from the sign of the total, add
   * taxes, then save the note and its CONSIGNMENT mappings. Last, log the creation, auto-approve
   * and acknowledge the logs, and delete them. Any failure along the way throws and stops the
   * later steps.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public Note createNoteForChangeLogs(String invoiceNumber,
      List<InvoiceChangeLogDetails> currentChanges) {

    Invoice invoice = invoiceRepository.findByInvoiceNumber(invoiceNumber);
    List<ComponentNoteCreationDTO> componentNoteCreationDTOS = Lists.newArrayList();

    Map<String, List<InvoiceChangeLogDetails>> cnBookIdVSLogs = Maps.newHashMap();
    // Example: logs A:+100, A:-30 and B:-150 give A to [100, -30] and B to [-150]. HashMap order
    // is not fixed, so component order varies between runs.
    currentChanges.forEach(
        cl -> cnBookIdVSLogs.computeIfAbsent(cl.getCnBookId(), k -> new ArrayList<>()).add(cl));

    // Throws if any of these bookings already carries a note still in CREATED, before anything is
    // built.
    noteComponentMappingService.checkAnyPendingNotesForComponents(cnBookIdVSLogs.keySet());

    for (Map.Entry<String, List<InvoiceChangeLogDetails>> cnBookIdVSLog : cnBookIdVSLogs.entrySet()) {
      componentNoteCreationDTOS.add(ComponentNoteCreationDTO.builder()
          .componentId(cnBookIdVSLog.getKey())
          .componentAmount(cnBookIdVSLog.getValue().stream()
              .map(InvoiceChangeLogDetails::getAmount)
              .reduce(BigDecimal.ZERO, BigDecimal::add))
          .reason("CHANGE_LOGS")
          .remarks("Automated CN")
          .build());
    }

    BigDecimal baseNoteAmount = componentNoteCreationDTOS.stream().map(ComponentNoteCreationDTO::getComponentAmount)
        .reduce(BigDecimal.ZERO, BigDecimal::add);

    // Continuing the example, A sums to 70 and B to -150, giving a total of -80. That total is not
    // zero, so it passes this check.
    if (baseNoteAmount.compareTo(BigDecimal.ZERO) == 0) {
      throw new InvoicingException("Cannot create a note with 0 amount.");
    }

    // A total of -80 gives CREDIT. After the negation below, A holds -70 and B holds 150, and the
    // base becomes 80.
    NoteType noteType =
        baseNoteAmount.compareTo(BigDecimal.ZERO) > 0 ? NoteType.DEBIT : NoteType.CREDIT;
    // Each component amount is signed in the note's direction (negated for a CREDIT note), so a
    // component of the opposite sign stays negative and the components add up to the base amount.
    componentNoteCreationDTOS.forEach(
        componentNoteCreationDTO -> componentNoteCreationDTO
            .setComponentAmount(NoteType.CREDIT.equals(noteType)
                ? componentNoteCreationDTO.getComponentAmount().negate()
                : componentNoteCreationDTO.getComponentAmount()));
    baseNoteAmount = baseNoteAmount.abs();
    NoteRequestDTO noteRequestDTO = new NoteRequestDTO();
    noteRequestDTO.setNoteType(noteType);
    noteRequestDTO.setBaseNoteAmount(baseNoteAmount);
    noteRequestDTO.setComponentNoteCreationDtos(componentNoteCreationDTOS);
    noteRequestDTO.setRemarks("Automated Note By Change Logs");

    noteRequestDTO = populateApplicableTax(noteRequestDTO, invoice);

    // The note is saved before the mappings are built, so each mapping references the persisted
    // note.
    Note note = invoiceUtils.populateNoteDetails(noteRequestDTO, invoice);
    note = noteRepository.save(note);
    List<NoteComponentMapping> noteComponentMappingList = noteComponentMappingService
        .generateNoteComponentMappings(noteRequestDTO.getComponentNoteCreationDtos(), note,
            ComponentType.CONSIGNMENT);
    noteComponentMappingService.save(noteComponentMappingList);

    log.info("Creating ledger entry for note {}.", note.getNoteNumber());
    // A null from-state marks this as the note's first ledger entry, moving to the status
    // populateNoteDetails set.
    ledgerEntryForNoteCreation(note, null);

    // Change log ids are held as strings and parsed here, so a non-numeric id throws
    // NumberFormatException before anything is published.
    Note createdNote = approveAutoGeneratedNoteAndSendTrigger(note,
        currentChanges.stream().map(InvoiceChangeLogDetails::getChangeLogId)
            .map(Long::parseLong).collect(Collectors.toList()));

    // The logs are deleted only after the acknowledgement was published, so they are not removed
    // when publishing fails.
    invoiceChangeLogDetailsService.delete(currentChanges);

    return createdNote;
  }

  @Override
  @Transactional
  public Note approveAutoGeneratedNoteAndSendTrigger(Note note, List<Long> changeLogIds) {
    invoiceComponentService.approveNote(note);
    //Skip approval workflow for notes created from change logs.
    note.setStatus(InvoiceStatus.READY_FOR_APPROVAL);
    ledgerEntryForNoteCreation(note, InvoiceStatus.CREATED.name());
    note.setInternalStatus(InvoiceStatus.APPROVED);
    note.setStatus(InvoiceStatus.APPROVED);
    ledgerEntryForNoteCreation(note, InvoiceStatus.READY_FOR_APPROVAL.name());
    ConsignmentChangeLogAckPayload payload = new ConsignmentChangeLogAckPayload();
    payload.setCnoteNumber(note.getNoteNumber());
    payload.setChangeLogIds(changeLogIds);
    log.info("Publishing event to Zoom billing to mark {} as consumed by {}", changeLogIds,
        note.getNoteNumber());
    try {
      zoomBillingPublisher.publish(payload);
    } catch (Exception e) {
      log.info("Unable to publish change log acknowledgement event to zoom billing, error: {}",
          ExceptionUtils.getFullStackTrace(e));
      // InvoicingException is unchecked, so the transaction is rolled back instead of saving the
      // APPROVED note whose logs were never acknowledged.
      throw new InvoicingException("Unable to publish change log acknowledgement event to zoom billing");
    }
    return noteRepository.save(note);
  }

  @Override
  @Transactional
  public void ledgerEntryForNoteCreation(Note note, String fromState) {

    // The to-state is read from the note's current status, so callers must set that status before
    // calling.
    EntityAction entityAction =
        EntityAction.builder()
            .entityCode(note.getNoteNumber())
            .fromStateCode(fromState)
            .entityType(EntityType.NOTE)
            .toStateCode(note.getStatus().name())
            .build();
    entityApprovalService.recordTransition(entityAction);
  }

  /**
   * Applies fixed rates: 12 percent IGST and 6 percent for each of CGST, SGST and UGST, each only
   * where the source invoice has a positive amount of that tax. For example, an invoice with only
   * CGST and SGST gives rates of 0, 6, 6 and 0. The total is the base plus all four taxes, and the
   * same DTO is changed and returned.
   */
  @Override
  public NoteRequestDTO populateApplicableTax(NoteRequestDTO noteRequestDTO, Invoice invoice) {
    double igstPercent = invoice.getIgst().compareTo(BigDecimal.ZERO) > 0 ? 12D : 0D;
    double cgstPercent = invoice.getCgst().compareTo(BigDecimal.ZERO) > 0 ? 6D : 0D;
    double sgstPercent = invoice.getSgst().compareTo(BigDecimal.ZERO) > 0 ? 6D : 0D;
    double ugstPercent = invoice.getUgst().compareTo(BigDecimal.ZERO) > 0 ? 6D : 0D;
    noteRequestDTO.setIgst(MathUtils.percentage(noteRequestDTO.getBaseNoteAmount(), igstPercent));
    noteRequestDTO.setSgst(MathUtils.percentage(noteRequestDTO.getBaseNoteAmount(), sgstPercent));
    noteRequestDTO.setUgst(MathUtils.percentage(noteRequestDTO.getBaseNoteAmount(), ugstPercent));
    noteRequestDTO.setCgst(MathUtils.percentage(noteRequestDTO.getBaseNoteAmount(), cgstPercent));
    noteRequestDTO.setTotalAmount(noteRequestDTO.getBaseNoteAmount().add(noteRequestDTO.getIgst()).
        add(noteRequestDTO.getSgst()).add(noteRequestDTO.getUgst()).add(noteRequestDTO.getCgst()));
    return noteRequestDTO;
  }
}
