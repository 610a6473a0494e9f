/*
 * Builds invoice and note entities, validates their tax amounts, and publishes invoicing tasks.
 * populateInvoice computes or takes the tax amounts and passes them to getBasicInvoice, which
 * fills the entity and draws the invoice number from InvoiceSequenceService. checkRequestValidity
 * and validateRequest check note requests and manual invoices before they are built, using a 0.01
 * tolerance on each amount. The grouping helpers bucket unbilled trips or consignments by client
 * or by a MultiKey. The publish methods hand each task to the queue publisher and revert its trips
 * or consignments to UNBILLED when publishing fails.
 */
package com.dortavik.invoicing.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.service.entityApproval.EntityApprovalService;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.BusinessCode;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.constants.FinancialYear;
import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.constants.InvoiceIssuer;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ClientBillingDTO;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.ManualInvoiceDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.dtos.NoteResponseDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceComponent;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.InvoiceType;
import com.dortavik.invoicing.event.producer.InvoicingTasksPublisher;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.payload.InvoiceTaskPayload;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.GSTService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceSequenceService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.NoteComponentMappingService;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.invoicing.utils.MathUtils;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.meta.dtos.StateDTO;
import com.dortavik.prime.billing.dto.audit.TripBookStatusUpdateDto;
import com.dortavik.prime.billing.enums.TripBookStatus;
import com.dortavik.zoom.billing.dto.CNBookStatusUpdateDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;
import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only fields are injected services and a logger, so one instance can serve
 * concurrent callers without state of its own.
 */
@Component
public class InvoiceUtils {
	
	private static final Logger log = LoggerFactory.getLogger(InvoiceUtils.class);
	
	@Autowired
	private InvoiceSequenceService invoiceSequenceService;
	
	@Autowired
	private InvoiceComponentService invoiceComponentService;

	@Autowired
	private NoteComponentMappingService noteComponentMappingService;

	@Autowired
	private StateCacheService stateCacheService;
	
	@Autowired
	private GSTService gstService;
	
	@Autowired
	private ClientService clientService;
	
	@Autowired
	private InvoiceSettingService invoiceSettingService;
	
	@Autowired
	private EntityApprovalService entityApprovalService;
	
	@Autowired
	private InvoicingTasksPublisher invoicingTasksPublisher;
	
	@Autowired
	private ZoomBillingClient zoomBillingClient;
	
	@Autowired
	private PrimeBillingClient primeBillingClient;
	
	@Autowired
	private InvoiceCreationTaskService invoiceCreationTaskService;
	
	/**
	 * Computes each tax as baseInvoiceAmount multiplied by the raw rate, so rates are fractions: a
	 * base of 1000 with an IGST rate of 0.12 gives 120 and a total of 1120. A null rate yields
	 * zero for that tax.
	 */
	public Invoice populateInvoice(final ClientBillingDTO clientBillingDTO,
			final GstDetailsDTO gstDetailsDTO,
			final ClientDTO.ClientAddressDTO clientAddressDTO,
			final String dortavikState,
			final String clientState,
			final BigDecimal baseInvoiceAmount,
			final ServiceType serviceType,
			final Long from,
			final Long to) {
		Invoice invoice = new Invoice();
		// The rate is converted through doubleValue and BigDecimal.valueOf, so the product carries
		// the decimal digits of the double's string form rather than a fixed scale.
		BigDecimal igst = gstDetailsDTO.getIgst() != null ? baseInvoiceAmount.multiply(BigDecimal.valueOf(gstDetailsDTO.getIgst().doubleValue())) : BigDecimal.ZERO;
		BigDecimal sgst = gstDetailsDTO.getSgst() != null ? baseInvoiceAmount.multiply(BigDecimal.valueOf(gstDetailsDTO.getSgst().doubleValue())) : BigDecimal.ZERO;
		BigDecimal cgst = gstDetailsDTO.getCgst() != null ? baseInvoiceAmount.multiply(BigDecimal.valueOf(gstDetailsDTO.getCgst().doubleValue())) : BigDecimal.ZERO;
		BigDecimal ugst = gstDetailsDTO.getUgst() != null ? baseInvoiceAmount.multiply(BigDecimal.valueOf(gstDetailsDTO.getUgst().doubleValue())) : BigDecimal.ZERO;
		BigDecimal totalInvoiceAmount = baseInvoiceAmount.add(igst).add(sgst).add(cgst).add(ugst);

		InvoiceSetting settings = invoiceSettingService.getSettings(clientBillingDTO.getClientCode());

		// BooleanUtils.isTrue treats a null setting as false, so the client's legal entity name is
		// fetched only when the flag is explicitly true. Otherwise the address's billing legal
		// entity name is used, and an empty string when it is null.
		String clientName= BooleanUtils.isTrue(settings.getDisplayClientLegalName()) ?
				clientService.getClientLegalEntityName(clientBillingDTO.getClientCode())
				: clientAddressDTO.getBillingLegalEntityName()==null ?
				"" : clientAddressDTO.getBillingLegalEntityName();

		// The HSC value is fixed here, while the manual path takes it from the request. from and
		// to are epoch milliseconds for the billed period.
		return getBasicInvoice(baseInvoiceAmount, igst, cgst, sgst, ugst, totalInvoiceAmount, gstDetailsDTO.getGstin(),
				dortavikState, "9965", gstDetailsDTO.getAddress(), clientState, clientAddressDTO.getGstPercentage(),
				clientBillingDTO.getClientCode(), clientBillingDTO.getClientAddress(), clientBillingDTO.getClientGST(),
				clientBillingDTO.getClientPan(), serviceType, invoice, from, to, clientName);
	}

	/**
	 * Takes the amounts from the request as sent rather than recomputing them; validateRequest is
	 * the method that checks them against GST rates. No billing period is passed, so billedFrom
	 * and billedTo stay unset.
	 */
	public Invoice populateInvoice(final ManualInvoiceDTO manualInvoiceDTO) {
		Invoice invoice = new Invoice();
		// The state is resolved here only to derive the Dortavik address. A missing state is
		// rejected before any sequence number is drawn.
		StateDTO dortavikState = stateCacheService.getStateDetailsByStateIsoCode(manualInvoiceDTO.getDortavikState());
		if(dortavikState == null){
			throw new InvoicingException("No state found for invoice sequence generation.");
		}
		return getBasicInvoice(manualInvoiceDTO.getBaseAmount(), manualInvoiceDTO.getIgst(), manualInvoiceDTO.getCgst(),
				manualInvoiceDTO.getSgst(), manualInvoiceDTO.getUgst(), manualInvoiceDTO.getTotalAmount(), manualInvoiceDTO.getDortavikGst(),
				manualInvoiceDTO.getDortavikState(), manualInvoiceDTO.getDortavikHsc(), stateCacheService.getSanitizedAddress(dortavikState),
				manualInvoiceDTO.getPlaceOfSupply(), manualInvoiceDTO.getClientGstPercentage(),
				manualInvoiceDTO.getClientCode(), manualInvoiceDTO.getClientAddress(), manualInvoiceDTO.getClientGst(),
				manualInvoiceDTO.getClientPan(), CommonUtils.businessContextIntoServiceType(UserContext.current().getBusinessContext()), invoice, null, null,
				manualInvoiceDTO.getClientName());
	}

	/**
	 * Returns map of client code vs Corresponding Unbilled Trips.
	 */
	public Map<String, List<UnbilledTripDTO>> getClientToTripsMap(List<UnbilledTripDTO> unbilledTripDTOList) {
		Map<String, List<UnbilledTripDTO>> clientVsUnbilledTrips = Maps.newHashMap();
		unbilledTripDTOList.forEach(unbilledTrip -> clientVsUnbilledTrips
				.computeIfAbsent(unbilledTrip.getClientCode(), k -> new ArrayList<>()).add(unbilledTrip));
		return clientVsUnbilledTrips;
	}

	public Map<String, List<UnbilledConsignmentDTO>> getClientToConsignmentsMap(List<UnbilledConsignmentDTO> unbilledConsignmentDTOList) {
		Map<String, List<UnbilledConsignmentDTO>> clientVsUnbilledConsignments = Maps.newHashMap();
		unbilledConsignmentDTOList.forEach(unbilledConsignment -> clientVsUnbilledConsignments
				.computeIfAbsent(unbilledConsignment.getClientCode(), k -> new ArrayList<>()).add(unbilledConsignment));
		return clientVsUnbilledConsignments;
	}

	/**
	 * Mutates and returns the passed invoice. The place of supply is stored as the resolved
	 * state's code, while the Dortavik state's code is used only to pick the number sequence.
	 */
	public Invoice getBasicInvoice(BigDecimal baseInvoiceAmount, BigDecimal igst, BigDecimal cgst, BigDecimal sgst,
								   BigDecimal ugst, BigDecimal totalAmount, String dortavikGst, String dortavikState, String dortavikHsc, String dortavikAddress, String placeOfSupplyIso,
								   BigDecimal gstPercentage, String clientCode, String clientAddress, String clientGst, String clientPan,
								   ServiceType serviceType, Invoice invoice, Long from, Long to, String clientName) {
		invoice.setBaseAmount(baseInvoiceAmount);
		invoice.setIgst(igst);
		invoice.setSgst(sgst);
		invoice.setCgst(cgst);
		invoice.setUgst(ugst);
		invoice.setTotalAmount(totalAmount);
		invoice.setDortavikGstin(dortavikGst);
		invoice.setDortavikHsc(dortavikHsc);
		invoice.setDortavikAddress(dortavikAddress);
		String placeOfSupply = stateCacheService.getStateDetailsByStateIsoCode(placeOfSupplyIso).getCode();
		String invoiceStateCode = stateCacheService.getStateDetailsByStateIsoCode(dortavikState).getCode();
		invoice.setPlaceOfSupply(placeOfSupply);
		invoice.setClientCode(clientCode);
		invoice.setClientAddress(clientAddress);
		invoice.setClientGstin(clientGst);
		invoice.setClientPan(clientPan);
		invoice.setServiceType(serviceType);
		invoice.setClientEntityName(clientName);
		invoice.setStatus(InvoiceStatus.CREATED);

		// Ensure that internal status is also set as CREATED
		invoice.setInternalStatus(InvoiceStatus.CREATED);

		// Both bounds are optional. from is stored as given, and to is moved back 1000 ms, so to =
		// 86,400,000 gives billedTo 86,399,000.
		if(from != null) {
			invoice.setBilledFrom(new Date(from));
		}

		if(to != null) {
			invoice.setBilledTo(new Date(to - 1000));
		}

		// The type must be set before the number is requested, because the sequence is keyed by
		// it. When total equals base, so no tax was added, the invoice is a BILL_OF_SUPPLY unless
		// the client's GST percentage is the not-applicable constant. compareTo ignores scale, so
		// 100.00 and 100 count as equal.
		if(baseInvoiceAmount.compareTo(totalAmount) == 0 && !Constants.PERCENTAGE_FOR_GST_NOT_APPLICABLE.equals(gstPercentage)) {
			invoice.setInvoiceType(InvoiceType.BILL_OF_SUPPLY);
		}else {
			invoice.setInvoiceType(InvoiceType.INVOICE);
		}
		// BusinessCode.valueOf throws IllegalArgumentException if no BusinessCode shares the
		// service type's name. The financial year passed is a fixed constant, not derived from the
		// billing dates.
		String invoiceNumber = invoiceSequenceService
				.getInvoiceNumber(InvoiceIssuer.DORTAVIK, BusinessCode.valueOf(serviceType.name()), invoice.getInvoiceType(), invoiceStateCode,
						FinancialYear.EIGHTEEN_NINETEEN
				);
		invoice.setInvoiceNumber(invoiceNumber);
		log.info("Populated invoice : {}", invoice.toString());
		return invoice;
	}

	/**
	 * Checks run in order: invoice status, pending notes on the components, the split sum, GST
	 * amounts, then per-component permission. The first failure throws InvoicingException.
	 */
	public void checkRequestValidity(final NoteRequestDTO noteCreateRequestDTO, final Invoice invoice, final ComponentType componentType) {
		// Any status ordered before APPROVED is refused. REJECTED is named separately, so it is
		// refused whatever its order.
		if (invoice.getStatus().getOrder() < InvoiceStatus.APPROVED.getOrder() || InvoiceStatus.REJECTED.equals(invoice.getStatus())) {
			throw new InvoicingException("Note can only be created after Invoice approval.");
		}
		noteComponentMappingService.checkAnyPendingNotesForComponents(noteCreateRequestDTO.getComponentNoteCreationDtos().stream().map(ComponentNoteCreationDTO::getComponentId).collect(Collectors.toList()));
		// Component amounts must sum exactly to the base note amount, with no tolerance; compareTo
		// ignores scale, so 50.00 + 50 matches 100.
		BigDecimal totalAmount = noteCreateRequestDTO.getComponentNoteCreationDtos().stream().map(ComponentNoteCreationDTO::getComponentAmount).reduce(BigDecimal.ZERO, BigDecimal::add);
		if (totalAmount.subtract(noteCreateRequestDTO.getBaseNoteAmount()).compareTo(BigDecimal.ZERO) != 0) {
			throw new InvoicingException("Note amount does not match with trips split.");
		}
		verifyGstChargesForNoteCreation(noteCreateRequestDTO, invoice);
		invoiceComponentService.isNoteCreationAllowedForComponents(noteCreateRequestDTO, invoice.getId(), componentType);
	}
	
	/**
	 * An empty or null list throws before the loop. BigDecimal.equals also compares scale, so a
	 * component amount of 0 is rejected but 0.00 is not.
	 */
	private boolean isAnyTripCreationRequestZeroAmount(final List<ComponentNoteCreationDTO> componentNoteCreationDtos) {
		if (CollectionUtils.isEmpty(componentNoteCreationDtos)) {
			throw new InvoicingException("Send atleast one trip request for note creation");
		}
		for (ComponentNoteCreationDTO componentNoteCreationDTO : componentNoteCreationDtos) {
			if (BigDecimal.ZERO.equals(componentNoteCreationDTO.getComponentAmount())) {
				throw new InvoicingException("No Trip can have zero amount for note creation.");
			}
		}
		return true;
	}
	
	/**
	 * Each tax is checked against a fixed percentage of the note base: 12.0 for IGST and 6.0 for
	 * CGST, SGST and UGST. A tax is checked only when the invoice itself carries it.
	 */
	private void verifyGstChargesForNoteCreation(final NoteRequestDTO noteCreateRequestDTO, final Invoice invoice) {
		if (isGstComponentInvalid(invoice.getIgst(), noteCreateRequestDTO.getIgst(), noteCreateRequestDTO.getBaseNoteAmount(),
				12.0) || isGstComponentInvalid(invoice.getCgst(), noteCreateRequestDTO.getCgst(),
						noteCreateRequestDTO.getBaseNoteAmount(), 6.0)
				|| isGstComponentInvalid(invoice.getSgst(), noteCreateRequestDTO.getSgst(),
						noteCreateRequestDTO.getBaseNoteAmount(), 6.0)
				|| isGstComponentInvalid(invoice.getUgst(), noteCreateRequestDTO.getUgst(),
						noteCreateRequestDTO.getBaseNoteAmount(), 6.0)
				|| noteCreateRequestDTO.getBaseNoteAmount()
						.add(noteCreateRequestDTO.getIgst())
						.add(noteCreateRequestDTO.getCgst())
						.add(noteCreateRequestDTO.getSgst())
						.add(noteCreateRequestDTO.getUgst())
						.subtract(noteCreateRequestDTO.getTotalAmount()).abs().compareTo(BigDecimal.valueOf(0.01)) > 0) {
			throw new InvoicingException("GST Charges/Total charges don't match.");
		}
	}
	
	/**
	 * Copies only the note number into the response.
	 */
	public NoteResponseDTO convert(final Note note) {
		return NoteResponseDTO.builder()
				.noteNumber(note.getNoteNumber())
				.build();
	}
	
	/**
	 * When the invoice's amount for this tax is zero, the note's figure for it is not checked at
	 * all.
	 */
	private boolean isGstComponentInvalid(final BigDecimal invoiceGstComponent, final BigDecimal noteGstComponent,
			final BigDecimal baseAmount, final Double percentage) {
		return invoiceGstComponent.compareTo(BigDecimal.ZERO) > 0 && isInvalidComponent(noteGstComponent,
				MathUtils.percentage(baseAmount, percentage));
	}

	/**
	 * Only APPROVED maps to BILLED; every other target status, including CREATED and REJECTED,
	 * maps to UNBILLED.
	 */
	public TripBookStatus getTripbookStatus(final InvoiceStatus toStatus) {
		return InvoiceStatus.APPROVED.equals(toStatus) ? TripBookStatus.BILLED : TripBookStatus.UNBILLED;
	}

	/**
	 * Recomputes the expected taxes for a manual invoice and throws if any tax or the total
	 * differs from the request by more than 0.01.
	 */
	public void validateRequest(ManualInvoiceDTO manualInvoiceDTO, ClientDTO.ClientAddressDTO clientAddressDTO) {
		if (StringUtils.isBlank(manualInvoiceDTO.getDortavikState()) || StringUtils.isBlank(manualInvoiceDTO.getPlaceOfSupply())) {
			throw new InvoicingException("Dortavik state or Place of supply cannot be null.");
		}
		// If the client's GST is not valid, the empty GstDetailsDTO leaves every rate null. All
		// expected taxes are then zero, so the request must carry zero taxes and a total within
		// 0.01 of base.
		GstDetailsDTO gstDetails = new GstDetailsDTO();
		if (clientService.isGstValid(clientAddressDTO)) {
			gstDetails = gstService.getGstDetails(manualInvoiceDTO.getDortavikState(), manualInvoiceDTO.getPlaceOfSupply(), clientAddressDTO.getGstin(), clientAddressDTO.getPan());
		}
		// Rates are fractions here too, as in populateInvoice, so they are multiplied by 100 to
		// give the percent form MathUtils.percentage takes elsewhere: 0.09 becomes 9.0.
		BigDecimal expectedIgst = MathUtils.percentage(manualInvoiceDTO.getBaseAmount(), gstDetails.getIgst() != null ? gstDetails.getIgst().doubleValue()*100 : 0.0);
		BigDecimal expectedCgst = MathUtils.percentage(manualInvoiceDTO.getBaseAmount(), gstDetails.getCgst() != null ? gstDetails.getCgst().doubleValue()*100 : 0.0);
		BigDecimal expectedSgst = MathUtils.percentage(manualInvoiceDTO.getBaseAmount(), gstDetails.getSgst() != null ? gstDetails.getSgst().doubleValue()*100 : 0.0);
		BigDecimal expectedUgst = MathUtils.percentage(manualInvoiceDTO.getBaseAmount(), gstDetails.getUgst() != null ? gstDetails.getUgst().doubleValue()*100 : 0.0);
		// The expected total is built from the recomputed taxes, not the submitted ones, so the
		// total check still holds even if each tax is off by less than the tolerance.
		BigDecimal expectedTotalAmount = manualInvoiceDTO.getBaseAmount().add(expectedCgst).add(expectedIgst).add(expectedSgst).add(expectedUgst);
		if (isInvalidComponent(expectedCgst, manualInvoiceDTO.getCgst()) ||
				isInvalidComponent(expectedIgst, manualInvoiceDTO.getIgst()) ||
				isInvalidComponent(expectedSgst, manualInvoiceDTO.getSgst()) ||
				isInvalidComponent(expectedUgst, manualInvoiceDTO.getUgst()) ||
				isInvalidComponent(expectedTotalAmount, manualInvoiceDTO.getTotalAmount())) {
			throw new InvoicingException("GST Charges/Total charges don't match.");
		}
	}

	/**
	 * The tolerance is exclusive: a difference of exactly 0.01 passes, 0.011 fails. The order of
	 * arguments does not matter because of abs.
	 */
	private boolean isInvalidComponent(BigDecimal expectedValue, BigDecimal actualValue) {
		return expectedValue.subtract(actualValue).abs().compareTo(BigDecimal.valueOf(0.01)) > 0;
	}


	/**
	 * Mutates the DTO in place. Clearing all four rates makes populateInvoice compute zero for
	 * every tax when the client's GST is not valid.
	 */
	public void validateGstDetails(GstDetailsDTO gstDetailsDTO, boolean isGstValid) {
		if (!isGstValid) {
			gstDetailsDTO.setCgst(null);
			gstDetailsDTO.setIgst(null);
			gstDetailsDTO.setUgst(null);
			gstDetailsDTO.setSgst(null);
		}
	}

	/**
	 * Appends one DTO per component to the caller's list, in component order. Components sharing
	 * an invoice each produce their own entry and their own ledger lookup.
	 */
	public void getInvoiceDetailsDTO(List<InvoiceDetailsDTO> invoiceDetailsDTOList, List<? extends InvoiceComponent> activeComponents) {
		for (InvoiceComponent activeComponent : activeComponents) {
			Invoice invoice = activeComponent.getInvoice();
			InvoiceDetailsDTO invoiceDetails = new InvoiceDetailsDTO();
			invoiceDetails.setInvoiceNumber(invoice.getInvoiceNumber());
			invoiceDetails.setInvoiceStatus(invoice.getStatus().name());
			invoiceDetails.setPreTaxAmount(invoice.getBaseAmount());
			invoiceDetails.setPostTaxAmount(invoice.getTotalAmount());
			invoiceDetails.setIgst(invoice.getIgst());
			invoiceDetails.setCgst(invoice.getCgst());
			invoiceDetails.setSgst(invoice.getSgst());
			invoiceDetails.setUgst(invoice.getUgst());
			List<EntityActionLedgerDTO> entityLedger = entityApprovalService.getEntityLedger(invoice.getInvoiceNumber(),
					EntityType.INVOICE.name());
			// An empty ledger is logged but the entry is still added, with the amount fields
			// filled and every actor and timestamp left unset.
			if (CollectionUtils.isEmpty(entityLedger)) {
				log.error("No action ledger found for entity: {} , {}", EntityType.INVOICE.name(), invoice.getInvoiceNumber());
				invoiceDetailsDTOList.add(invoiceDetails);
				continue;
			}

			// Ledger entries are applied in returned order, so when two entries share a state, the
			// later one's timestamp and user win. States other than the four listed are ignored.
			for (EntityActionLedgerDTO entityActionLedgerDTO : entityLedger) {
				switch (entityActionLedgerDTO.getToStateCode()) {
					case "CREATED":
						invoiceDetails.setCreatedAt(entityActionLedgerDTO.getCreatedTimestamp());
						invoiceDetails.setCreatedBy(entityActionLedgerDTO.getCreatedBy());
						break;
					case "APPROVED":
						invoiceDetails.setApprovedAt(entityActionLedgerDTO.getCreatedTimestamp());
						invoiceDetails.setApprovedBy(entityActionLedgerDTO.getCreatedBy());
						break;
					case "EMAILED":
						invoiceDetails.setEmailedAt(entityActionLedgerDTO.getCreatedTimestamp());
						invoiceDetails.setEmailedBy(entityActionLedgerDTO.getCreatedBy());
						break;
					case "DISPATCHED":
						invoiceDetails.setDispatchedAt(entityActionLedgerDTO.getCreatedTimestamp());
						invoiceDetails.setDispatchedBy(entityActionLedgerDTO.getCreatedBy());
						break;
					default:
						break;
				}
			}

			invoiceDetailsDTOList.add(invoiceDetails);
		}
	}

	/**
	 * Builds a note that copies client, place-of-supply and Dortavik fields from the invoice, and
	 * takes type, remarks and amounts from the request. Status and internal status both start as
	 * CREATED.
	 */
	public Note populateNoteDetails(final NoteRequestDTO noteCreateRequestDTO, final  Invoice invoice) {
		// The state is found by the display name parsed from the invoice's stored Dortavik
		// address, not by an ISO code, because the invoice keeps only the address text.
		StateDTO dortavikState = stateCacheService.getStateDetailsByStateDisplayName(CommonUtils.getStateNameFromAddress(invoice.getDortavikAddress()));
		if(dortavikState == null){
			throw new InvoicingException("No state found for note sequence generation.");
		}
		String dortavikIsoStateCode = dortavikState.getCode();
		return Note.builder()
			.noteNumber(invoiceSequenceService.getNoteNumber(InvoiceIssuer.DORTAVIK, CommonUtils.getBusinessCode(UserContext.current().getBusinessContext()), noteCreateRequestDTO.getNoteType(), dortavikIsoStateCode, FinancialYear.EIGHTEEN_NINETEEN))
			.invoice(invoice)
			.baseAmount(noteCreateRequestDTO.getBaseNoteAmount())
			.clientAddress(invoice.getClientAddress())
			.clientPan(invoice.getClientPan())
			.clientCode(invoice.getClientCode())
			.clientGstin(invoice.getClientGstin())
			.placeOfSupply(invoice.getPlaceOfSupply())
			.status(InvoiceStatus.CREATED)
			.internalStatus(InvoiceStatus.CREATED)
			.remarks(noteCreateRequestDTO.getRemarks())
			.dortavikAddress(invoice.getDortavikAddress())
			.dortavikGstin(invoice.getDortavikGstin())
			.type(noteCreateRequestDTO.getNoteType())
			.igst(noteCreateRequestDTO.getIgst())
			.cgst(noteCreateRequestDTO.getCgst())
			.ugst(noteCreateRequestDTO.getUgst())
			.sgst(noteCreateRequestDTO.getSgst())
			.totalAmount(noteCreateRequestDTO.getTotalAmount())
			.build();
	}

	/**
	 * Appends the trip to the list under key. A missing key, or one mapped to an empty list, gets
	 * a fresh single-item list, so the caller's map is the only thing changed.
	 */
	public void addMultiKeyAndValue(Map<MultiKey, List<UnbilledTripDTO>> distinctOriginDestinationForTrips,
									MultiKey key,
									UnbilledTripDTO unbilledTripDTO) {
		List<UnbilledTripDTO> existingUnbilledTripDTOList = distinctOriginDestinationForTrips.get(key);
		if(org.springframework.util.CollectionUtils.isEmpty(existingUnbilledTripDTOList)) {
			distinctOriginDestinationForTrips.put(key, Lists.newArrayList(unbilledTripDTO));
		} else {
			existingUnbilledTripDTOList.add(unbilledTripDTO);
			distinctOriginDestinationForTrips.put(key, existingUnbilledTripDTOList);
		}
	}

	/**
	 * Same bucketing as the trip version, keyed by MultiKey, for unbilled consignments.
	 */
	public void addMultiKeyAndValue(Map<MultiKey, List<UnbilledConsignmentDTO>> distinctOriginDestinationForConsignments, MultiKey key, UnbilledConsignmentDTO unbilledConsignmentDTO) {
		List<UnbilledConsignmentDTO> existingUnbilledConsignmentsDTOList = distinctOriginDestinationForConsignments.get(key);
		if(org.springframework.util.CollectionUtils.isEmpty(existingUnbilledConsignmentsDTOList)) {
			distinctOriginDestinationForConsignments.put(key, Lists.newArrayList(unbilledConsignmentDTO));
		} else {
			existingUnbilledConsignmentsDTOList.add(unbilledConsignmentDTO);
			distinctOriginDestinationForConsignments.put(key, existingUnbilledConsignmentsDTOList);
		}
	}

	/**
	 * Publishes each task in its own try block, so a serialisation failure on one task does not
	 * stop the rest. Only JsonProcessingException is caught; any other exception leaves the loop
	 * and skips the remaining tasks.
	 */
	public void publishInvoicingTasksForZoom(List<ZoomCorporateInvoicingTask> tasks, String serviceType) {
		tasks.forEach(task -> {
			try {
				log.info("Going to publish task {}", task.getId());
				invoicingTasksPublisher.publish(InvoiceTaskPayload.
						builder().serviceType(serviceType).taskId(task.getId()).build());
			} catch (JsonProcessingException e) {
				log.error("Failed to publish task for invoicing, taskId {}, error: {}", task.getId(), ExceptionUtils.getFullStackTrace(e));
				// The consignments are reverted to UNBILLED before the task is marked DISCARDED
				// and saved. If the remote call throws, the task is not saved as discarded.
				zoomBillingClient.changeCnBookStatus(serviceType, new CNBookStatusUpdateDTO(task.getConsignmentIds(), CnBookStatus.UNBILLED));
				task.setInvoiceCreationTaskStatus(InvoiceCreationTaskStatus.DISCARDED);
				invoiceCreationTaskService.create(task);
			}
		});
	}

	/**
	 * Same flow as the Zoom variant for trips, except that the DISCARDED status is set on the task
	 * before the remote trip-status call and saved after it.
	 */
	public void publishInvoicingTasksForPrime(List<PrimeInvoicingTask> tasks, String serviceType) {
		tasks.forEach(task -> {
			try {
				log.info("Going to publish task {}", task.getId());
				invoicingTasksPublisher.publish(InvoiceTaskPayload.
						builder().serviceType(serviceType).taskId(task.getId()).build());
			} catch (JsonProcessingException e) {
				log.error("Failed to publish task for invoicing, taskId {}, error: {}", task.getId(), ExceptionUtils.getFullStackTrace(e));
				task.setInvoiceCreationTaskStatus(InvoiceCreationTaskStatus.DISCARDED);
				primeBillingClient.changeTripStatus(serviceType, new TripBookStatusUpdateDto(task.getTripIds(), TripBookStatus.UNBILLED));
				invoiceCreationTaskService.create(task);
			}
		});
	}

}
