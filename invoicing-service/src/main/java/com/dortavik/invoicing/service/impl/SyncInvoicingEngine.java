/*
 * Creates, corrects and invalidates GST invoices and debit or credit notes, each tied to one
 * consignment booking id (cnBookId), for retail and franchise clients. Invoice creation builds an
 * Invoice through InvoiceUtils.getBasicInvoice, saves it, links it to the cnBookId through a
 * consignment-details record, generates and uploads the document, and then moves it to APPROVED.
 * The franchise path also works out its own tax amounts and schedules an annexure accumulation
 * task. Note creation and invalidation find the invoice through getInvoiceConsignmentDetail, so
 * they need exactly one non-rejected consignment record for the cnBookId, which an earlier invoice
 * creation supplies. Each public method runs inside one Spring transaction.
 */
package com.dortavik.invoicing.service.impl;

import com.google.gson.Gson;
import com.dortavik.cms.constants.ResponseStatus;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.entity.mongo.ScheduleTask;
import com.dortavik.finance.enums.TaskStatus;
import com.dortavik.finance.enums.TaskType;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskService;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.dtos.FranchiseInvoiceRequestDTO;
import com.dortavik.invoicing.dtos.FranchiseNoteRequestDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.dtos.RetailInvoiceRequestDTO;
import com.dortavik.invoicing.dtos.RetailNoteRequestDto;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceRepository;
import com.dortavik.invoicing.service.BaseInvoicingEngine;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.GSTService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceConsignmentDetailsService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.service.NoteComponentMappingService;
import com.dortavik.invoicing.service.NoteHelperService;
import com.dortavik.invoicing.service.NoteService;
import com.dortavik.invoicing.utils.MathUtils;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.zoom.billing.enums.PaymentMode;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SyncInvoicingEngine implements BaseInvoicingEngine {

    private static final Logger log = LoggerFactory.getLogger(SyncInvoicingEngine.class);

    /**
     * Builds the Invoice and Note entities from request values; both creation paths depend on it.
     */
    @Autowired
    private InvoiceUtils invoiceUtils;

    @Autowired
    private InvoiceConsignmentDetailsService invoiceConsignmentDetailsService;

    @Autowired
    private ClientService clientService;

    @Autowired
    private InvoiceService invoiceService;

    /**
     * Invoices built here are saved through the repository, while invalidation saves through
     * invoiceService.
     */
    @Autowired
    private InvoiceRepository invoiceRepository;

    @Autowired
    private InvoiceHelperService invoiceHelperService;

    @Autowired
    private InvoiceUploadService invoiceUploadService;

    @Autowired
    private InvoiceComponentService invoiceComponentService;

    @Autowired
    private NoteService noteService;

    @Autowired
    private NoteComponentMappingService noteComponentMappingService;

    @Autowired
    private NoteHelperService noteHelperService;

    @Autowired
    private GSTService gstService;

    @Autowired
    private InvoiceSettingService invoiceSettingService;

    /**
     * Used only by createAnnexureTask, so only franchise invoices schedule a task.
     */
    @Autowired
    private ScheduleTaskService scheduleTaskService;

    /**
     * Taxes and totals come from the request as they are, and no tax is computed here. Settings
     * are checked before anything is written, so a client with no settings fails with nothing
     * saved.
     */
    @Override
    @Transactional
    public void createRetailInvoice(RetailInvoiceRequestDTO retailInvoiceRequestDTO) {
        Invoice retailInvoice = new Invoice();
        InvoiceSetting invoiceSetting =
                invoiceSettingService.getSettings(retailInvoiceRequestDTO.getClientCode());
        if (invoiceSetting == null) {
            log.error("No settings found for {} and type Franchise",
                    retailInvoiceRequestDTO.getClientCode());
            throw new InvoicingException("Could not find Invoice Settings for this client.");
        }
        // Must run before getBasicInvoice, because that call reads the client address and place of
        // supply back from retailInvoice.
        populateClientAddressAndPlaceOfSupply(retailInvoice, retailInvoiceRequestDTO);
        // Any payment mode other than PAID, including null, bills the consignee, because
        // PAID.name().equals(null) is false.
        String clientName =
                PaymentMode.PAID.name().equals(retailInvoiceRequestDTO.getPaymentMode())
                        ? retailInvoiceRequestDTO.getConsignorName()
                        : retailInvoiceRequestDTO.getConsigneeName();

        // The retailInvoice built so far is passed in as the target, and the returned object
        // replaces the local reference. The address and place of supply set by
        // populateClientAddressAndPlaceOfSupply travel in through the getters.
        retailInvoice = invoiceUtils.getBasicInvoice(retailInvoiceRequestDTO.getBaseInvoiceAmount(),
                retailInvoiceRequestDTO.getIgst(), retailInvoiceRequestDTO.getCgst(),
                retailInvoiceRequestDTO.getSgst(), retailInvoiceRequestDTO.getUgst(),
                retailInvoiceRequestDTO.getTotalAmount(), retailInvoiceRequestDTO.getDortavikGst(),
                retailInvoiceRequestDTO.getDortavikIsoState(), "9965",
                retailInvoiceRequestDTO.getDortavikAddress(), retailInvoice.getPlaceOfSupply(),
                BigDecimal.valueOf(Constants.PERCENTAGE_FOR_GST_APPLICABLE), retailInvoiceRequestDTO.getClientCode(),
                retailInvoice.getClientAddress(), retailInvoiceRequestDTO.getClientGst(),
                retailInvoiceRequestDTO.getClientPan(), retailInvoiceRequestDTO.getServiceType(),
                retailInvoice, null, null, clientName);
        // Retail invoices carry no annexure code, whereas franchise invoices take theirs from the
        // settings.
        retailInvoice.setAnnexureCode(null);
        retailInvoice.setInvoiceTemplate(invoiceSetting.getInvoiceTemplate());
        Invoice invoice = invoiceRepository.save(retailInvoice);
        // Links the saved invoice to the cnBookId, using the base amount as the component amount.
        // Later note creation and invalidation find the invoice by searching consignment records
        // for this cnBookId.
        invoiceConsignmentDetailsService.create(invoice,
                retailInvoiceRequestDTO.getCnBookId(),
                retailInvoiceRequestDTO.getBaseInvoiceAmount());
        // Uses the same upload method as the franchise path, with true here and false there.
        invoiceUploadService
                .generateAndUploadRetailInvoice(invoice, retailInvoiceRequestDTO.getCnote(), true);
        // The internal status is set to APPROVED first, and then the visible status moves from
        // CREATED to APPROVED.
        invoiceHelperService.changeInternalStatusWithoutAuthorization(retailInvoice,
                InvoiceStatus.APPROVED);
        invoiceHelperService.changeInvoiceStatusWithoutAuthorization(invoice, InvoiceStatus.CREATED,
                InvoiceStatus.APPROVED);
    }

    /**
     * Locates the invoice by cnBookId, so it fails if no invoice exists for that id or if it was
     * invalidated.
     */
    @Override
    @Transactional
    public Note createRetailNote(RetailNoteRequestDto retailNoteRequest) {
        InvoiceConsignmentDetails consignmentDetail =
                getInvoiceConsignmentDetail(retailNoteRequest.getCnBookId());
        NoteRequestDTO noteRequestDTO =
                buildNoteRequestDto(retailNoteRequest, consignmentDetail.getInvoice());
        Note note = invoiceUtils.populateNoteDetails(noteRequestDTO, consignmentDetail.getInvoice());
        // The note is saved before its component mappings and ledger entry are built from it.
        note = noteService.save(note);
        // Creates one mapping, because buildNoteRequestDto always supplies a single component
        // entry for the cnBookId.
        List<NoteComponentMapping> noteComponentMappingList =
                noteComponentMappingService.generateNoteComponentMappings(noteRequestDTO.getComponentNoteCreationDtos(),
                        note, ComponentType.CONSIGNMENT);
        noteComponentMappingService.save(noteComponentMappingList);
        log.info("Creating ledger entry for note {}.", note.getNoteNumber());
        // The ledger entry is written before approval and the trigger, so the approved note
        // already has its ledger record.
        noteHelperService.ledgerEntryForNoteCreation(note, null);
        noteHelperService
                .approveAutoGeneratedNoteAndSendTrigger(note, retailNoteRequest.getChangeLogId());

        return note;
    }

    /**
     * Marks the consignment component REJECTED, which makes getInvoiceConsignmentDetail skip it
     * from then on. Later notes or invalidations for the same cnBookId therefore fail with "No
     * Created Invoice Found", while a fresh invoice for it can be created. The invoice and all of
     * its notes become INVALIDATED.
     */
    @Override
    @Transactional
    public void invalidateInvoice(String cnBookId) {
        InvoiceConsignmentDetails invoiceConsignmentDetail =
                getInvoiceConsignmentDetail(cnBookId);
        invoiceComponentService.changeStatus(Collections.singletonList(invoiceConsignmentDetail),
                ComponentStatus.REJECTED);
        Invoice invoice = invoiceConsignmentDetail.getInvoice();
        invoice.setStatus(InvoiceStatus.INVALIDATED);
        // An invoice with no notes gives an empty list, and the forEach and save then have nothing
        // to change.
        List<Note> notes = noteService.getByInvoiceIds(Collections.singletonList(invoice.getId()));
        notes.forEach(note -> note.setStatus(InvoiceStatus.INVALIDATED));
        noteService.save(notes);
        invoiceService.save(invoice);
    }

    /**
     * Fails before any write if the client has no primary address or no settings. Returns the
     * invoice object built here, which is also the source of the invoice number for the annexure
     * task.
     */
    @Override
    @Transactional
    public Invoice createFranchiseInvoice(FranchiseInvoiceRequestDTO franchiseInvoiceRequestDTO) {
        ClientDTO clientDetails = clientService.getClientDetails(franchiseInvoiceRequestDTO.getClientCode());
        log.info("Client details for {} - {}",
                franchiseInvoiceRequestDTO.getClientCode(), clientDetails.toString());
        // Takes the first address whose primary flag is Boolean true. Addresses with a null or
        // false flag are skipped.
        ClientDTO.ClientAddressDTO clientAddressDTO =
                clientDetails.getAddresses().stream().filter(address -> BooleanUtils.isTrue(address.getPrimary()))
                        .findFirst().orElse(null);
        if (clientAddressDTO == null) {
            log.error("No primary address found for cnote {}, cnbook {} and client {}", franchiseInvoiceRequestDTO.getCnote(),
                    franchiseInvoiceRequestDTO.getCnBookId(), franchiseInvoiceRequestDTO.getClientCode());
            throw new InvoicingException("No primary address found for client " + franchiseInvoiceRequestDTO.getClientCode());
        }

        // Only whether each tax field in the result is non-null matters below. The rates applied
        // are the fixed ones in this method, while the issuer GSTIN and address are taken from
        // this result.
        GstDetailsDTO gstDetails = gstService
                .getGstDetails(franchiseInvoiceRequestDTO.getDortavikState(), clientAddressDTO.getState(),
                        clientAddressDTO.getGstin(), clientAddressDTO.getPan());
        InvoiceSetting invoiceSetting =
                invoiceSettingService.getSettings(franchiseInvoiceRequestDTO.getClientCode());
        if (invoiceSetting == null) {
            log.error("No settings found for {} and type Franchise",
                    franchiseInvoiceRequestDTO.getClientCode());
            throw new InvoicingException("Could not find Invoice Settings for this client.");
        }
        Invoice invoice = new Invoice();
        // Every tax starts at zero, so a tax that gstDetails leaves null adds nothing to the
        // total.
        BigDecimal igst = BigDecimal.ZERO;
        BigDecimal sgst = BigDecimal.ZERO;
        BigDecimal cgst = BigDecimal.ZERO;
        BigDecimal ugst = BigDecimal.ZERO;

        // IGST is charged at 12 on the base, and SGST, CGST and UGST at 6 each, via
        // MathUtils.percentage. If that returns the given percent of the amount, a base of 1000
        // with only IGST gives 120, and with SGST and CGST gives 60 and 60.
        if (gstDetails.getIgst() != null) {
            igst = MathUtils.percentage(franchiseInvoiceRequestDTO.getBaseInvoiceAmount(),
                    12.0);
        }
        if (gstDetails.getSgst() != null) {
            sgst = MathUtils.percentage(franchiseInvoiceRequestDTO.getBaseInvoiceAmount(),
                    6.0);
        }
        if (gstDetails.getCgst() != null) {
            cgst = MathUtils.percentage(franchiseInvoiceRequestDTO.getBaseInvoiceAmount(),
                    6.0);
        }
        if (gstDetails.getUgst() != null) {
            ugst = MathUtils.percentage(franchiseInvoiceRequestDTO.getBaseInvoiceAmount(),
                    6.0);
        }
        // Sums the base and all four taxes. In both cases of the example above the total is 1120.
        BigDecimal totalAmount = franchiseInvoiceRequestDTO.getBaseInvoiceAmount()
                .add(igst).add(sgst).add(cgst).add(ugst);
        // The GST percentage stored on the invoice comes from the client address, not from the
        // fixed rates used above. The client name is fetched again by client code, separately from
        // clientDetails.
        invoice =
                invoiceUtils.getBasicInvoice(franchiseInvoiceRequestDTO.getBaseInvoiceAmount(), igst,
                        cgst, sgst, ugst, totalAmount, gstDetails.getGstin(),
                        franchiseInvoiceRequestDTO.getDortavikState(), "9965",
                        gstDetails.getAddress(), clientAddressDTO.getState(),
                        clientAddressDTO.getGstPercentage(),
                        franchiseInvoiceRequestDTO.getClientCode(),
                        clientService.getSanitizedAddress(clientAddressDTO),
                        clientAddressDTO.getGstin(), clientAddressDTO.getPan(),
                        ServiceType.ZOOM_FRANCHISE, invoice, null, null,
                        clientService.getClientName(franchiseInvoiceRequestDTO.getClientCode()));

        // The annexure code comes from the client's settings, unlike retail invoices, where it is
        // cleared.
        invoice.setAnnexureCode(invoiceSetting.getAnnexureCode());
        invoice.setInvoiceTemplate(invoiceSetting.getInvoiceTemplate());

        Invoice savedInvoice = invoiceRepository.save(invoice);

        invoiceConsignmentDetailsService.create(savedInvoice,
                franchiseInvoiceRequestDTO.getCnBookId(),
                franchiseInvoiceRequestDTO.getBaseInvoiceAmount());
        invoiceUploadService.generateAndUploadRetailInvoice(savedInvoice,
                franchiseInvoiceRequestDTO.getCnote(),
                false);
        // Status changes follow the same order as in the retail path: internal status first, then
        // CREATED to APPROVED.
        invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice,
                InvoiceStatus.APPROVED);

        invoiceHelperService.changeInvoiceStatusWithoutAuthorization(savedInvoice,
                InvoiceStatus.CREATED, InvoiceStatus.APPROVED);

        // Runs last, after the invoice has its number, because the task payload is that number.
        createAnnexureTask(invoice.getInvoiceNumber());

        return invoice;
    }

    /**
     * Records a SCHEDULED accumulation task for one invoice, with no email sent yet. The handler
     * is named by the string below.
     */
    private void createAnnexureTask(String invoiceNumber) {
        ScheduleTask scheduleTask = new ScheduleTask();
        scheduleTask.setTaskType(TaskType.BF_ANNEXURE_ACCUMULATION);
        scheduleTask.setTaskStatus(TaskStatus.SCHEDULED);
        scheduleTask.setEmailTriggered(Boolean.FALSE);
        scheduleTask.setHandlerClass("bfAnnexureAccumulationHandler");
        // The payload is just the invoice number string.
        scheduleTask.setPayload(invoiceNumber);
        // Gson serialises the empty map to the JSON text {}.
        scheduleTask.setServiceMilestone(new Gson().toJson(new HashMap<>()));
        scheduleTaskService.create(scheduleTask);
    }

    /**
     * Mirrors createRetailNote but builds the request inline. It passes a list of change log ids
     * to approval, while the retail path passes a single id.
     */
    @Override
    @Transactional
    public Note createFranchiseNote(FranchiseNoteRequestDTO franchiseNoteRequestDTO) {
        InvoiceConsignmentDetails invoiceConsignmentDetail =
                getInvoiceConsignmentDetail(franchiseNoteRequestDTO.getCnBookId());
        Invoice invoice = invoiceConsignmentDetail.getInvoice();
        NoteRequestDTO noteRequestDTO = new NoteRequestDTO();
        // A positive amount makes a DEBIT note. Zero or a negative amount makes a CREDIT note, and
        // both amounts below are made absolute, so an amount of 300 gives a DEBIT of 300.
        noteRequestDTO.setNoteType(franchiseNoteRequestDTO.getAmount().compareTo(BigDecimal.ZERO) > 0
                ? NoteType.DEBIT : NoteType.CREDIT);
        noteRequestDTO.setInvoiceNumber(invoice.getInvoiceNumber());
        noteRequestDTO.setBaseNoteAmount(franchiseNoteRequestDTO.getAmount().abs());
        noteRequestDTO.setComponentNoteCreationDtos(Collections.singletonList(ComponentNoteCreationDTO
                .builder()
                .componentId(franchiseNoteRequestDTO.getCnBookId())
                .componentAmount(franchiseNoteRequestDTO.getAmount().abs())
                .reason("Event for Franchise Note").build()));

        // The DTO returned with the tax filled in replaces the local one, and that is the one the
        // note details and mappings are built from.
        noteRequestDTO = noteHelperService.populateApplicableTax(noteRequestDTO, invoice);
        Note note = invoiceUtils.populateNoteDetails(noteRequestDTO, invoice);
        note = noteService.save(note);
        log.info("Created Note with number {} for cnBookId {}",
                note.getNoteNumber(), franchiseNoteRequestDTO.getCnBookId());
        List<NoteComponentMapping> noteComponentMappingList =
                noteComponentMappingService.generateNoteComponentMappings(noteRequestDTO.getComponentNoteCreationDtos(),
                        note, ComponentType.CONSIGNMENT);
        noteComponentMappingService.save(noteComponentMappingList);
        log.info("Creating ledger entry for franchise note {}.", note.getNoteNumber());
        noteHelperService.ledgerEntryForNoteCreation(note, null);
        noteHelperService.approveAutoGeneratedNoteAndSendTrigger(note, franchiseNoteRequestDTO.getChangeLogIds());

        return note;
    }

    /**
     * Chooses which party is billed and where supply takes place. A null registered flag counts as
     * unregistered.
     */
    private void populateClientAddressAndPlaceOfSupply(Invoice retailInvoice, RetailInvoiceRequestDTO retailInvoiceRequestDTO) {
        boolean isPaid = PaymentMode.PAID.name().equals(retailInvoiceRequestDTO.getPaymentMode());
        // When base equals total (no tax charged): paid picks consignor, otherwise consignee, and
        // place of supply is the Dortavik state; the registered/unregistered block below is skipped.
        switch (retailInvoiceRequestDTO.getBaseInvoiceAmount().compareTo(retailInvoiceRequestDTO.getTotalAmount())) {
            // compareTo ignores scale, so a base of 100.0 against a total of 100.00 still takes
            // this branch.
            case 0:
                retailInvoice.setClientAddress(isPaid ? retailInvoiceRequestDTO.getConsignorAddress() : retailInvoiceRequestDTO.getConsigneeAddress());
                retailInvoice.setClientEntityName(isPaid ? retailInvoiceRequestDTO.getConsignorName() : retailInvoiceRequestDTO.getConsigneeName());
                retailInvoice.setPlaceOfSupply(retailInvoiceRequestDTO.getDortavikIsoState());
                return;
            default:
                break;
        }
        // A registered party takes its own state as the place of supply: the consignor's when
        // PAID, otherwise the consignee's.
        if (BooleanUtils.isTrue(retailInvoiceRequestDTO.getRegistered())) {
            if (isPaid) {
                retailInvoice.setClientAddress(retailInvoiceRequestDTO.getConsignorAddress());
                retailInvoice.setClientEntityName(retailInvoiceRequestDTO.getConsignorName());
                retailInvoice.setPlaceOfSupply(retailInvoiceRequestDTO.getConsignorStateIsoCode());
            } else {
                retailInvoice.setClientAddress(retailInvoiceRequestDTO.getConsigneeAddress());
                retailInvoice.setClientEntityName(retailInvoiceRequestDTO.getConsigneeName());
                retailInvoice.setPlaceOfSupply(retailInvoiceRequestDTO.getConsigneeStateIsoCode());
            }
        } else {
            // An unregistered request bills the party chosen by payment mode but always takes the
            // consignor's state. A non-PAID request therefore gets the consignee's address with
            // the consignor's state.
            retailInvoice.setClientAddress(isPaid ? retailInvoiceRequestDTO.getConsignorAddress() : retailInvoiceRequestDTO.getConsigneeAddress());
            retailInvoice.setClientEntityName(isPaid ? retailInvoiceRequestDTO.getConsignorName() : retailInvoiceRequestDTO.getConsigneeName());
            retailInvoice.setPlaceOfSupply(retailInvoiceRequestDTO.getConsignorStateIsoCode());
        }
    }

    /**
     * Builds a note request with a single component for the cnBookId. The result goes through
     * populateApplicableTax against the invoice, so tax is derived from that invoice.
     */
    private NoteRequestDTO buildNoteRequestDto(RetailNoteRequestDto retailNoteRequest,
                                               Invoice invoice) {
        NoteRequestDTO noteRequestDto = new NoteRequestDTO();
        // Same sign rule as the franchise note: positive is DEBIT, zero or negative is CREDIT, and
        // the base and component amounts are absolute. For example, -250 gives a CREDIT of 250.
        noteRequestDto.setNoteType(retailNoteRequest.getAmount().compareTo(BigDecimal.ZERO) > 0
                ? NoteType.DEBIT : NoteType.CREDIT);
        noteRequestDto.setInvoiceNumber(invoice.getInvoiceNumber());
        noteRequestDto.setBaseNoteAmount(retailNoteRequest.getAmount().abs());
        noteRequestDto.setComponentNoteCreationDtos(Collections.singletonList(ComponentNoteCreationDTO
                .builder()
                .componentId(retailNoteRequest.getCnBookId())
                .componentAmount(retailNoteRequest.getAmount().abs())
                .reason("Event for Retail Client Note").build()));
        return noteHelperService.populateApplicableTax(noteRequestDto, invoice);
    }

    /**
     * Returns the only consignment record for cnBookId whose status is not REJECTED. Finding none
     * or more than one throws with the INTERNAL_ERROR code.
     */
    private InvoiceConsignmentDetails getInvoiceConsignmentDetail(String cnBookId) {
        List<InvoiceConsignmentDetails> consignmentDetails =
                invoiceComponentService
                        .getByComponentIdsAndComponentType(Collections.singletonList(cnBookId),
                                ComponentType.CONSIGNMENT);
        // Rejected records left by invalidateInvoice are removed here, so a cnBookId that was
        // invalidated and then invoiced again resolves to the new invoice.
        consignmentDetails =
                consignmentDetails.stream().filter(detail -> !(ComponentStatus.REJECTED.equals(detail.getStatus())))
                        .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(consignmentDetails)) {
            log.error("No created invoice found for cnbookId {}", cnBookId);
            throw new InvoicingException(
                    ResponseStatus.INTERNAL_ERROR.getErrorCode(), "No Created Invoice Found");
        }
        // Two live records for one cnBookId cannot be told apart, so the method refuses rather
        // than pick one.
        if (consignmentDetails.size() > 1) {
            log.error("Some issue, multiple invoices found for cnbookId {}", cnBookId);
            throw new InvoicingException(
                    ResponseStatus.INTERNAL_ERROR.getErrorCode(), "Multiple Invoices Found");
        }
        return consignmentDetails.get(0);
    }
}
