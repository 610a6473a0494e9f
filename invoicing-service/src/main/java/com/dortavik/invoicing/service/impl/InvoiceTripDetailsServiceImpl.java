/*
 * Handles the trip components of invoices: it saves InvoiceTripDetails rows, checks whether trips
 * are already on an invoice, and validates and applies credit and debit notes against each trip's
 * outstanding amount. It also pushes trip booking status to the prime billing client when an
 * invoice is approved or rejected, or when a credit brings a trip to zero. At startup it registers
 * itself under ComponentType.TRIP, so generic invoice code reaches these methods through the
 * handler registry. A component counts as active unless its status is REJECTED or REFUNDED, and
 * several methods filter on that rule.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ComponentDocumentUpdateDTO;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceComponent;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceTripDetailsRepository;
import com.dortavik.invoicing.service.InvoiceComponentHandler;
import com.dortavik.invoicing.service.InvoiceComponentHandlerRegistry;
import com.dortavik.invoicing.service.InvoiceTripDetailsService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.prime.billing.dto.audit.TripBookStatusUpdateDto;
import com.dortavik.prime.billing.enums.TripBookStatus;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service("invoiceTripDetailsService")
public class InvoiceTripDetailsServiceImpl implements InvoiceComponentHandler, InvoiceTripDetailsService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceTripDetailsServiceImpl.class);

    @Autowired
    private InvoiceComponentHandlerRegistry invoiceComponentService;
    @Autowired
    private InvoiceTripDetailsRepository invoiceTripDetailsRepository;
    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private PrimeBillingClient primeBillingClient;
    @Autowired
    private InvoiceUtils invoiceUtils;

    @PostConstruct
    public void init() {
        invoiceComponentService.registerHandler(ComponentType.TRIP,
                (InvoiceComponentHandler) applicationContext.getBean("invoiceTripDetailsService"));
    }

    @Override
    public InvoiceTripDetails create(InvoiceComponent component) {
        // The component must really be an InvoiceTripDetails, or the cast throws
        // ClassCastException.
        return invoiceTripDetailsRepository.save((InvoiceTripDetails) component);
    }

    @Override
    public List<InvoiceTripDetails> getByInvoiceId(Long invoiceId) {
        return invoiceTripDetailsRepository.findByInvoiceId(invoiceId);
    }

    @Override
    public List<String> getComponentIdsByInvoiceId(Long invoiceId) {
        return invoiceTripDetailsRepository.findTripIdsByInvoiceId(invoiceId).stream()
                .map(InvoiceTripDetails.ProjectTripId::getTripId)
                .collect(Collectors.toList());
    }

    @Override
    public Iterable<InvoiceTripDetails> createAll(List<? extends InvoiceComponent> invoiceComponents) {
        // The cast is unchecked, so a list holding other component types fails only when the
        // repository touches an element.
        return invoiceTripDetailsRepository.saveAll((List<InvoiceTripDetails>) invoiceComponents);
    }

    @Override
    @Transactional
    public List<InvoiceTripDetails> getByComponentIds(final Collection<String> componentIds) {
        return invoiceTripDetailsRepository.findByTripIdIn(componentIds);
    }

    @Override
    public InvoiceTripDetails create(Invoice invoice, String tripId) {
        // The trip takes the whole invoice base amount as both base and outstanding amount and
        // starts as CREATED.
        InvoiceTripDetails invoiceTripDetails = new InvoiceTripDetails();
        invoiceTripDetails.setTripId(tripId);
        invoiceTripDetails.setBaseAmount(invoice.getBaseAmount());
        invoiceTripDetails.setComponentType(ComponentType.TRIP);
        invoiceTripDetails.setInvoice(invoice);
        invoiceTripDetails.setOutstandingAmount(invoice.getBaseAmount());
        invoiceTripDetails.setStatus(ComponentStatus.CREATED);
        return create(invoiceTripDetails);
    }

    @Override
    public InvoiceTripDetails create(Invoice invoice, String tripId, BigDecimal amount) {
        // Same as the overload above, but the caller supplies the amount, which becomes both base
        // and outstanding amount.
        InvoiceTripDetails invoiceTripDetails = new InvoiceTripDetails();
        invoiceTripDetails.setTripId(tripId);
        invoiceTripDetails.setBaseAmount(amount);
        invoiceTripDetails.setComponentType(ComponentType.TRIP);
        invoiceTripDetails.setInvoice(invoice);
        invoiceTripDetails.setOutstandingAmount(amount);
        invoiceTripDetails.setStatus(ComponentStatus.CREATED);
        return create(invoiceTripDetails);
    }

    @Override
    public boolean invoiceExistsForTrips(final List<String> tripIds) {
        // Returns true at the first row for any of the trips that is still active. For example, a
        // trip REJECTED on invoice A but CREATED on invoice B gives true. An empty result gives
        // false.
        List<InvoiceTripDetails> invoiceTripDetails = getByComponentIds(tripIds);
        for (InvoiceTripDetails tripDetails : invoiceTripDetails) {
            if (!(ComponentStatus.REJECTED.equals(tripDetails.getStatus()) || ComponentStatus.REFUNDED.equals(tripDetails.getStatus())))
                return true;
        }
        return false;
    }

    @Override
    public void isNoteCreationAllowedForComponents(final NoteRequestDTO noteCreateRequestDTO, Long invoiceId) {
        // Only components that belong to this invoice and are named in the note request are
        // loaded.
        List<InvoiceTripDetails> tripDetailsList = invoiceTripDetailsRepository.findAllByTripIdInAndInvoiceId(noteCreateRequestDTO.getComponentNoteCreationDtos()
                .stream().map(ComponentNoteCreationDTO::getComponentId).collect(Collectors.toList()), invoiceId);
        // A count mismatch means at least one requested trip is not on this invoice, so the whole
        // request is refused.
        if (tripDetailsList.size() != noteCreateRequestDTO.getComponentNoteCreationDtos().size())
            throw new InvoicingException("Could Not find the trips for the given invoice. Please contact support.");

        tripDetailsList.forEach(tripDetails -> {
            // compareTo is used so that 0.00 also counts as zero. This check blocks both credit
            // and debit notes.
            if (BigDecimal.ZERO.compareTo(tripDetails.getOutstandingAmount()) == 0)
                throw new InvoicingException("Note creation not allowed for Trips with no outstanding amount.");
        });

        // Debit notes raise the outstanding amount, so the upper-bound check below applies only to
        // credit notes.
        if (NoteType.DEBIT.equals(noteCreateRequestDTO.getNoteType())) {
            return;
        }

        // Collectors.toMap throws IllegalStateException if two loaded rows share a trip id.
        Map<String, InvoiceTripDetails> tripIdToComponentMapping = tripDetailsList.stream()
                .collect(Collectors.toMap(InvoiceTripDetails::getTripId, Function.identity()));
        noteCreateRequestDTO.getComponentNoteCreationDtos().forEach(t -> {
            // A credit equal to the outstanding amount is allowed: with 100 outstanding, a credit
            // of 100 passes and 100.01 throws.
            if (tripIdToComponentMapping.get(t.getComponentId()).getOutstandingAmount().compareTo(t.getComponentAmount()) < 0)
                throw new InvoicingException("Credit Note amount cannot be greater than Trip outstanding amount.");
        });
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void changeInvoiceStatus(Invoice invoice, InvoiceStatus toStatus) {
        List<InvoiceTripDetails> invoiceTripDetails = getByInvoiceId(invoice.getId());
        List<String> associatedTripIds = invoiceTripDetails.stream()
                .map(InvoiceTripDetails::getTripId)
                .collect(Collectors.toList());

        switch (toStatus) {
            case APPROVED:
                Response<Boolean> movedToBilled = primeBillingClient.changeTripStatus(
                        invoice.getServiceType().name(), new TripBookStatusUpdateDto(associatedTripIds, TripBookStatus.BILLED));
                // isNotEmpty already covers whitespace-only messages, so the check throws on any
                // non-empty error message; a null message counts as success.
                if (StringUtils.isNotEmpty(movedToBilled.getErrorMessage()) || StringUtils.isNotBlank(movedToBilled.getErrorMessage())) {
                    throw new InvoicingException("Unable to sync trip status at the moment");
                }
                break;
            case REJECTED:
                List<InvoiceTripDetails> mappingsToSave = Lists.newArrayList();
                for (InvoiceTripDetails currentComponent : invoiceTripDetails) {
                    currentComponent.setStatus(ComponentStatus.REJECTED);
                    mappingsToSave.add(currentComponent);
                }
                createAll(mappingsToSave);
                Response<Boolean> movedToUnbilled = primeBillingClient.changeTripStatus(
                        invoice.getServiceType().name(), new TripBookStatusUpdateDto(associatedTripIds, TripBookStatus.UNBILLED));
                if (StringUtils.isNotEmpty(movedToUnbilled.getErrorMessage()) || StringUtils.isNotBlank(movedToUnbilled.getErrorMessage())) {
                    throw new InvoicingException("Unable to sync trip status at the moment");
                }
                break;
        }
    }

    @Override
    public void approveNote(final Note note) {
        List<InvoiceTripDetails> componentsToSave = Lists.newArrayList();
        // Each note mapping must name a trip on the note's invoice; otherwise the lookup yields
        // null and the update below fails with a NullPointerException.
        Map<String, InvoiceTripDetails> tripIdToInvoiceTripDetailsMap = getByInvoiceId(note.getInvoice().getId())
                .stream().collect(Collectors.toMap(InvoiceTripDetails::getTripId, Function.identity()));
        for (NoteComponentMapping noteComponentMapping : note.getNoteComponentMappings()) {
            InvoiceTripDetails invoiceTripDetails = tripIdToInvoiceTripDetailsMap.get(noteComponentMapping.getComponentId());
            switch (note.getType()) {
                case CREDIT:
                    // For example, outstanding 100 with a credit of 40 leaves 60, while a credit
                    // of 120 gives -20 and the approval throws.
                    invoiceTripDetails.setOutstandingAmount(invoiceTripDetails.getOutstandingAmount().subtract(noteComponentMapping.getAmount()));
                    if (invoiceTripDetails.getOutstandingAmount().compareTo(BigDecimal.ZERO) < 0)
                        throw new InvoicingException("Cannot approve credit note. Credit Note Amount cannot be greater than outstanding amount");
                    // Once a trip is fully credited, this component becomes REFUNDED. Other active
                    // components for the same trip on other invoices become REFUNDED too, but only
                    // if their outstanding amounts sum to zero; if that sum is positive they stay
                    // as they are and the trip stays billed.
                    if (invoiceTripDetails.getOutstandingAmount().compareTo(BigDecimal.ZERO) == 0) {
                        // Find components for this trip book id on other invoices that are neither rejected nor refunded
                        List<InvoiceTripDetails> invoiceTripDetailsWithUnRejectedInvoices =
                                getByComponentIds(Collections.singletonList(invoiceTripDetails.getTripId()))
                                        .stream().filter(c -> !ComponentStatus.REJECTED.equals(c.getStatus()))
                                        .filter(c -> !ComponentStatus.REFUNDED.equals(c.getStatus()))
                                        .filter(c -> !c.getInvoice().getId().equals(invoiceTripDetails.getInvoice().getId()))
                                        .collect(Collectors.toList());
                        invoiceTripDetails.setStatus(ComponentStatus.REFUNDED);
                        // With no other active invoice holding the trip, prime billing is told the
                        // trip is UNBILLED so it can be billed again.
                        if (CollectionUtils.isNotEmpty(invoiceTripDetailsWithUnRejectedInvoices)) {
                            if (invoiceTripDetailsWithUnRejectedInvoices.stream().map(InvoiceTripDetails::getOutstandingAmount)
                                    .reduce(BigDecimal.ZERO, BigDecimal::add).compareTo(BigDecimal.ZERO) == 0) {
                                invoiceTripDetailsWithUnRejectedInvoices.forEach(t -> t.setStatus(ComponentStatus.REFUNDED));
                                componentsToSave.addAll(invoiceTripDetailsWithUnRejectedInvoices);
                            }
                        } else {
                            // only if this component is not present in any active invoice, change to unbilled
                            Response<Boolean> movedToUnbilled = primeBillingClient.changeTripStatus(note.getServiceType().name(),
                                    new TripBookStatusUpdateDto(Collections.singletonList(invoiceTripDetails.getTripId()), TripBookStatus.UNBILLED));
                            // This check uses isNotBlank only, so a whitespace-only error message
                            // is ignored here.
                            if (StringUtils.isNotBlank(movedToUnbilled.getErrorMessage())) {
                                throw new InvoicingException("Unable to sync trip status at the moment");
                            }
                        }
                    }
                    break;
                case DEBIT:
                    // A debit only raises the outstanding amount; the status is left unchanged.
                    invoiceTripDetails.setOutstandingAmount(invoiceTripDetails.getOutstandingAmount().add(noteComponentMapping.getAmount()));
                    break;
            }
            // All changed components, plus any refunded components from other invoices, are saved
            // together in one createAll at the end.
            componentsToSave.add(invoiceTripDetails);
        }
        createAll(componentsToSave);
    }

    @Override
    public void changeStatus(final List<? extends InvoiceComponent> invoiceComponents,
            final ComponentStatus toStatus) {
        // The cast is unchecked; the caller's entities are changed in place before saving.
        List<InvoiceTripDetails> tripDetails = (List<InvoiceTripDetails>) invoiceComponents;
        tripDetails.forEach(detail -> detail.setStatus(toStatus));
        invoiceTripDetailsRepository.saveAll(tripDetails);
    }

    @Override
    public InvoiceComponentDTO getComponentDTO(Long invoiceId) {
        InvoiceComponentDTO invoiceComponentDTO = new InvoiceComponentDTO();
        // Trips are fetched from prime billing under the current user's business context, and an
        // empty or null reply is treated as a failure. This also happens when the invoice has no
        // trips, since that call returns nothing.
        List<String> tripIds = getByInvoiceId(invoiceId).stream()
                .map(InvoiceTripDetails::getTripId)
                .collect(Collectors.toList());
        List<UnbilledTripDTO> tripsByIds = primeBillingClient.getTripsByIds(UserContext.current().getBusinessContext().name(), tripIds)
                .getResponse();
        if (CollectionUtils.isEmpty(tripsByIds))
            throw new InvoicingException("Unable to fetch trips at the moment.");
        List<UnbilledTripDTO> tripDetails = Lists.newArrayList();
        // Each return trip is added right after its outward trip, so the list can be longer than
        // the id list: two trips where one has a return give three entries.
        tripsByIds.forEach(trip -> {
            tripDetails.add(trip);
            //also add the corresponding return trip if exists
            if (trip.getReturnTrip() != null) {
                tripDetails.add(trip.getReturnTrip());
            }
        });
        invoiceComponentDTO.setUnbilledTripDTOList(tripDetails);
        invoiceComponentDTO.setComponentType(ComponentType.TRIP.name());
        return invoiceComponentDTO;
    }

    @Override
    public List<InvoiceDetailsDTO> getInvoiceDetailsForComponent(final String componentId) {
        // Returns an empty list, with an error log, when the trip has no components at all or none
        // that are active. Otherwise invoiceUtils fills the list from the active components only.
        List<InvoiceTripDetails> components = getByComponentIds(Collections.singletonList(componentId));
        List<InvoiceDetailsDTO> invoiceDetailsDTOList = Lists.newArrayList();
        if (CollectionUtils.isEmpty(components)) {
            log.error("No components found for trip {}", componentId);
            return invoiceDetailsDTOList;
        }
        List<InvoiceTripDetails> activeComponents = components.stream()
                .filter(c -> !ComponentStatus.REJECTED.equals(c.getStatus()))
                .filter(c -> !ComponentStatus.REFUNDED.equals(c.getStatus()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(activeComponents)) {
            log.error("No active components found for trip {}", componentId);
            return invoiceDetailsDTOList;
        }
        invoiceUtils.getInvoiceDetailsDTO(invoiceDetailsDTOList, activeComponents);
        return invoiceDetailsDTOList;
    }

    @Override
    public Integer getNumberOfComponents(final Long invoiceId) {
        // Every row is counted, including REJECTED and REFUNDED ones.
        return getByInvoiceId(invoiceId).size();
    }

    @Override
    public InvoiceComponent getByInvoiceIdAndComponentId(final Long invoiceId, final String componentId) {
        return invoiceTripDetailsRepository.findByInvoiceIdAndTripId(invoiceId, componentId);
    }
    @Override
    public List<? extends InvoiceComponent> getByInvoiceIdAndComponentIds(Long invoiceId, List<String> componentIds) {
        return invoiceTripDetailsRepository.findAllByTripIdInAndInvoiceId(componentIds, invoiceId);
    }

    @Override
    public boolean updateDocumentForTrip(final ComponentDocumentUpdateDTO componentDocumentUpdateDTO) {
        // The work runs under a fixed service user passed to CommonUtils.setUserContext, not the
        // caller's identity.
        CommonUtils.setUserContext("service_api_user", "service-user@example.com");
        log.info("Documents received for componentId: {}", componentDocumentUpdateDTO.getTripId());
        List<InvoiceTripDetails> tripDetailsList = getByComponentIds(Collections.singletonList(componentDocumentUpdateDTO.getTripId()));
        boolean documentSavedForTrip = false;
        for (InvoiceTripDetails tripDetails : tripDetailsList) {
            // Only components whose status order is below DOCUMENTS_UPLOADED are touched. The URL
            // and status are written only when no URL is stored yet.
            if (tripDetails.getStatus().getOrder() < ComponentStatus.DOCUMENTS_UPLOADED.getOrder()) {
                if (StringUtils.isEmpty(tripDetails.getDocumentsUrl()) && StringUtils.isBlank(tripDetails.getDocumentsUrl())) {
                    tripDetails.setDocumentsUrl(componentDocumentUpdateDTO.getDocumentUrl());
                    tripDetails.setStatus(ComponentStatus.DOCUMENTS_UPLOADED);
                    this.create(tripDetails);
                    log.info("Documents saved for componentId: {}", componentDocumentUpdateDTO.getTripId());
                }
                // The flag is set for any component still below DOCUMENTS_UPLOADED, even one that
                // already had a URL and was not changed.
                documentSavedForTrip = true;
            }
        }
        log.info("No pending document updates found for componentId: {}", componentDocumentUpdateDTO.getTripId());
        return documentSavedForTrip;
    }

    @Override
    public List<InvoiceTripDetails> getByTripIdsAndStatus(final List<String> tripIds, final List<ComponentStatus> statuses) {
        // A null or empty trip list returns an empty list without querying the repository.
        if (CollectionUtils.isEmpty(tripIds)) {
            return Lists.newArrayList();
        }
        return invoiceTripDetailsRepository.findAllByTripIdInAndStatusIn(tripIds, statuses);
    }
}
