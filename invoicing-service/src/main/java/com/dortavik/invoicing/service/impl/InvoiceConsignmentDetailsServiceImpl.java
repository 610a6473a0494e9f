/*
 * Stores and looks up the invoice components that link a consignment (cnbook id) to an invoice,
 * and registers itself at startup as the consignment handler in the component handler registry.
 * Most lookups go through getByComponentIds, whose repository query leaves out REJECTED rows;
 * callers then also drop REFUNDED rows to find the active component of a consignment. Rejecting an
 * invoice or approving a credit or debit note changes component statuses and outstanding amounts.
 * Those flows also push consignment status back to the billing client, either in batches or one
 * consignment at a time.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.FranchiseMISDetailsDTO;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceComponent;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceComponentRepository;
import com.dortavik.invoicing.repository.mysql.InvoiceConsignmentDetailsRepository;
import com.dortavik.invoicing.repository.mysql.NoteRepository;
import com.dortavik.invoicing.service.InvoiceChangeLogDetailsService;
import com.dortavik.invoicing.service.InvoiceComponentHandler;
import com.dortavik.invoicing.service.InvoiceComponentHandlerRegistry;
import com.dortavik.invoicing.service.InvoiceConsignmentDetailsService;
import com.dortavik.invoicing.service.NoteComponentMappingService;
import com.dortavik.zoom.billing.dto.CNBookStatusUpdateDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;
import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.math.BigDecimal;
import java.util.ArrayList;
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

/**
 * The bean name given here must stay equal to the name looked up in init, or startup fails when
 * the registry is filled.
 */
@Service("invoiceConsignmentDetailsService")
public class InvoiceConsignmentDetailsServiceImpl implements InvoiceComponentHandler, InvoiceConsignmentDetailsService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceConsignmentDetailsServiceImpl.class);
  /**
   * Number of cnbook ids sent in each forced status change when an invoice is rejected;
   * getComponentDTO chunks its lookups by a separate literal of 100.
   */
  private static final int BATCH_SIZE = 200;


  @Autowired
  private InvoiceComponentHandlerRegistry registry;
  /**
   * Used only in init to fetch this class as a container bean by name, so the registry gets the
   * container's instance, which carries the transactional behaviour of the annotated methods,
   * instead of the raw this reference.
   */
  @Autowired
  private ApplicationContext applicationContext;
  @Autowired
  private InvoiceConsignmentDetailsRepository invoiceConsignmentDetailsRepository;
  @Autowired
  private ZoomBillingClient zoomBillingClient;
  @Autowired
  private InvoiceUtils invoiceUtils;
  @Autowired
  private NoteRepository noteRepository;
  @Autowired
  private NoteComponentMappingService noteComponentMappingService;
  @Autowired
  private InvoiceChangeLogDetailsService invoiceChangeLogDetailsService;
  @Autowired
  private InvoiceComponentRepository invoiceComponentRepository;

  /**
   * Runs once after injection and maps the CONSIGNMENT component type to this handler, so the
   * registry can route consignment components here.
   */
  @PostConstruct
  public void init() {
    registry.registerHandler(ComponentType.CONSIGNMENT,
        (InvoiceComponentHandler) applicationContext.getBean("invoiceConsignmentDetailsService"));
  }

  /**
   * The component is cast to the consignment entity, so a component of any other type fails with
   * ClassCastException before anything is saved.
   */
  @Override
  public InvoiceConsignmentDetails create(InvoiceComponent component) {
    return invoiceConsignmentDetailsRepository.save((InvoiceConsignmentDetails) component);
  }

  /**
   * The list cast is unchecked, so the element types are not verified at this point; callers are
   * expected to pass consignment components only.
   */
  @Override
  public Iterable<InvoiceConsignmentDetails> createAll(
      List<? extends InvoiceComponent> invoiceComponents) {
    return invoiceConsignmentDetailsRepository.saveAll((List<InvoiceConsignmentDetails>) invoiceComponents);
  }

  @Override
  public List<InvoiceConsignmentDetails> getByInvoiceId(Long invoiceId) {
    return invoiceConsignmentDetailsRepository.findByInvoiceId(invoiceId);
  }

  /**
   * Uses a projection that carries only the cnbook id, so whole component rows are not loaded; the
   * order is whatever the repository returns.
   */
  @Override
  public List<String> getComponentIdsByInvoiceId(Long invoiceId) {
    return invoiceConsignmentDetailsRepository.findCnbookIdsByInvoiceId(invoiceId).stream()
        .map(InvoiceConsignmentDetails.ProjectCnBookId::getCnBookId)
        .collect(Collectors.toList());
  }

  /**
   * By the derived query name, rows whose status is REJECTED are excluded, but REFUNDED rows are
   * still returned and must be filtered by callers that want only active components.
   */
  @Override
  @Transactional
  public List<InvoiceConsignmentDetails> getByComponentIds(
      Collection<String> componentIds) {
    return invoiceConsignmentDetailsRepository.findByCnBookIdInAndStatusNot(componentIds, ComponentStatus.REJECTED);
  }

  /**
   * Base and outstanding amounts both start at the invoice's base amount, status starts as
   * CREATED, and the row is saved right away.
   */
  @Override
  public InvoiceConsignmentDetails create(Invoice invoice, String cnBookId) {
    InvoiceConsignmentDetails invoiceConsignmentDetails = new InvoiceConsignmentDetails();
    invoiceConsignmentDetails.setCnBookId(cnBookId);
    invoiceConsignmentDetails.setBaseAmount(invoice.getBaseAmount());
    invoiceConsignmentDetails.setComponentType(ComponentType.CONSIGNMENT);
    invoiceConsignmentDetails.setInvoice(invoice);
    invoiceConsignmentDetails.setOutstandingAmount(invoice.getBaseAmount());
    invoiceConsignmentDetails.setStatus(ComponentStatus.CREATED);
    return create(invoiceConsignmentDetails);
  }

  /**
   * Same as the two-argument form but with an explicit amount; for example an amount of 500 gives
   * base 500 and outstanding 500.
   */
  @Override
  public InvoiceConsignmentDetails create(Invoice invoice, String cnBookId, BigDecimal amount) {
    InvoiceConsignmentDetails invoiceConsignmentDetails = new InvoiceConsignmentDetails();
    invoiceConsignmentDetails.setCnBookId(cnBookId);
    invoiceConsignmentDetails.setBaseAmount(amount);
    invoiceConsignmentDetails.setComponentType(ComponentType.CONSIGNMENT);
    invoiceConsignmentDetails.setInvoice(invoice);
    invoiceConsignmentDetails.setOutstandingAmount(amount);
    invoiceConsignmentDetails.setStatus(ComponentStatus.CREATED);
    return create(invoiceConsignmentDetails);
  }

  /**
   * Returns true at the first component that is neither REJECTED nor REFUNDED, so one active
   * invoice for any of the ids is enough; an empty id list or no matches gives false.
   */
  @Override
  public boolean invoiceExistsForConsignments(List<String> cnBookIds) {

    List<InvoiceConsignmentDetails> invoiceConsignmentDetails = getByComponentIds(cnBookIds);

    for(InvoiceConsignmentDetails consignmentDetails : invoiceConsignmentDetails){
      if(!ComponentStatus.REJECTED.equals(consignmentDetails.getStatus()) && !ComponentStatus.REFUNDED.equals(consignmentDetails.getStatus())){
        return true;
      }
    }
    return false;
  }

  /**
   * If more than one active component exists for the consignment, the first one in repository
   * order is returned; with none it returns null.
   */
  @Override
  public InvoiceConsignmentDetails getCurrentComponent(String cnBookId) {
    List<InvoiceConsignmentDetails> invoiceConsignmentDetails = getByComponentIds(Collections.singletonList(cnBookId));
    List<InvoiceConsignmentDetails> currentComponent = invoiceConsignmentDetails.stream()
        .filter(icd -> !ComponentStatus.REJECTED.equals(icd.getStatus()))
        .filter(icd -> !ComponentStatus.REFUNDED.equals(icd.getStatus()))
        .collect(Collectors.toList());
    return !currentComponent.isEmpty() ? currentComponent.get(0) : null;
  }

  @Override
  public void isNoteCreationAllowedForComponents(NoteRequestDTO noteCreateRequestDTO,
      Long invoiceId) {
    // no checks are made for consignment components
  }

  /**
   * Only the REJECTED target status does anything; any other status leaves components and the
   * billing side untouched.
   */
  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void changeInvoiceStatus(Invoice invoice, InvoiceStatus toStatus) {
    List<InvoiceConsignmentDetails> invoiceConsignmentDetails = getByInvoiceId(invoice.getId());
    List<String> associatedCnBookIds = invoiceConsignmentDetails.stream().map
        (InvoiceConsignmentDetails::getCnBookId).collect(Collectors.toList());
    switch (toStatus) {
      case REJECTED:
        // Every component on the invoice is marked REJECTED and saved before the billing calls, so
        // later getByComponentIds lookups no longer see them.
        List<InvoiceConsignmentDetails> mappingsToSave = Lists.newArrayList();
        for (InvoiceConsignmentDetails currentComponent : invoiceConsignmentDetails) {
          currentComponent.setStatus(ComponentStatus.REJECTED);
          mappingsToSave.add(currentComponent);
        }
        createAll(mappingsToSave);
        //set consignment status to unbilled
        List<List<String>> batchedCnBookIds = Lists
            .partition(associatedCnBookIds, BATCH_SIZE);
        // For example, 450 cnbook ids are sent as batches of 200, 200 and 50, and each successful
        // batch also has its change log entries deleted.
        for (List<String> batchedCnBookId : batchedCnBookIds) {
          Response<Boolean> movedToUnbilled = zoomBillingClient
              .changeStatusForced(invoice.getServiceType().name(),
                  new CNBookStatusUpdateDTO(batchedCnBookId, CnBookStatus.UNBILLED));
          // The error text is checked twice with both helpers; together they pass only when it is
          // null or empty, and any other text, whitespace included, aborts the remaining batches
          // after earlier batches were already moved to unbilled.
          if (!StringUtils.isNotEmpty(movedToUnbilled.getErrorMessage()) && !StringUtils
              .isNotBlank(movedToUnbilled.getErrorMessage())) {
            log.info("Moved {} cnbooks to unbilled", batchedCnBookId.size());
            invoiceChangeLogDetailsService.deleteByCnBookIds(batchedCnBookId);
          } else {
            throw new InvoicingException(
                "Unable to sync consignment status at the moment");
          }
        }
        break;

    }
  }

  /**
   * Walks the note's component mappings and applies each amount to the matching consignment
   * component of the note's invoice, then saves all touched components in one createAll call at
   * the end.
   */
  @Override
  public void approveNote(Note note) {
    List<InvoiceConsignmentDetails> componentsToSave = Lists.newArrayList();
    // The invoice is reached again through the note number; two components on that invoice with
    // the same cnbook id would make toMap throw IllegalStateException.
    Map<String, InvoiceConsignmentDetails> cnToInvoiceDetails = getByInvoiceId(
        noteRepository.findByNoteNumber(note.getNoteNumber()).getInvoice().getId()).stream()
        .collect(
            Collectors.toMap(InvoiceConsignmentDetails::getCnBookId, Function.identity()));

    for (NoteComponentMapping noteComponentMapping : noteComponentMappingService
        .getByNoteId(note.getId())) {
      // Each mapping's component id must belong to the note's invoice, otherwise this lookup
      // yields null.
      InvoiceConsignmentDetails invoiceConsignmentDetails = cnToInvoiceDetails
          .get(noteComponentMapping.getComponentId());
      switch (note.getType()) {
        case CREDIT:
          // A credit lowers the outstanding amount; for example outstanding 1000 with a credit of
          // 1200 gives -200 and the approval is refused below, while a credit of exactly 1000
          // gives zero and takes the refund path.
          invoiceConsignmentDetails.setOutstandingAmount(
              invoiceConsignmentDetails.getOutstandingAmount()
                  .subtract(noteComponentMapping.getAmount()));
          if (invoiceConsignmentDetails.getOutstandingAmount().compareTo(BigDecimal.ZERO) < 0) {
            throw new InvoicingException(
                "Cannot approve credit note. Credit Note Amount cannot be greater than outstanding amount");
          }
          // A fully credited component becomes REFUNDED, and the consignment's other active
          // components on other invoices decide what happens next.
          if (invoiceConsignmentDetails.getOutstandingAmount().compareTo(BigDecimal.ZERO) == 0) {
            //active components of the same consignment on other invoices
            List<InvoiceConsignmentDetails> invoiceCnDetailsWithUnRejectedInvoices = getByComponentIds(
                Collections.singletonList(invoiceConsignmentDetails.getCnBookId())).stream()
                .filter(c -> !ComponentStatus.REJECTED.equals(c.getStatus()))
                .filter(c -> !ComponentStatus.REFUNDED.equals(c.getStatus()))
                .filter(c -> !c.getInvoice().getId()
                    .equals(invoiceConsignmentDetails.getInvoice().getId()))
                .collect(Collectors.toList());
            invoiceConsignmentDetails.setStatus(ComponentStatus.REFUNDED);
            if (CollectionUtils.isNotEmpty(invoiceCnDetailsWithUnRejectedInvoices)) {
              // The other components are marked REFUNDED only when their outstanding amounts sum
              // to zero; for example amounts 0 and 300 leave them active, and then the consignment
              // is not moved to unbilled either.
              if (invoiceCnDetailsWithUnRejectedInvoices.stream()
                  .map(InvoiceConsignmentDetails::getOutstandingAmount).reduce(BigDecimal.ZERO,
                      BigDecimal::add).compareTo(BigDecimal.ZERO) == 0) {
                invoiceCnDetailsWithUnRejectedInvoices.forEach(t -> t.setStatus(ComponentStatus.REFUNDED));
                componentsToSave.addAll(invoiceCnDetailsWithUnRejectedInvoices);
              }
            } else {
              // Called without the forced variant used when rejecting an invoice; an error response
              // aborts the approval.
              Response<Boolean> movedToUnbilled = zoomBillingClient.changeCnBookStatus(note.getServiceType().name(),
                  new CNBookStatusUpdateDTO(
                      Collections.singletonList(invoiceConsignmentDetails.getCnBookId()),
                      CnBookStatus.UNBILLED));
              if (StringUtils.isNotBlank(movedToUnbilled.getErrorMessage())) {
                throw new InvoicingException("Unable to sync consignment status at the moment");
              }
            }

          }
          break;
        case DEBIT:
          // A debit only adds to the outstanding amount and never changes the status.
          invoiceConsignmentDetails.setOutstandingAmount(
              invoiceConsignmentDetails.getOutstandingAmount().add(
                  noteComponentMapping.getAmount()));
          break;
      }
      componentsToSave.add(invoiceConsignmentDetails);
    }
    createAll(componentsToSave);
  }

  /**
   * Sets every given component to the target status with no transition checks and saves them; the
   * list cast is unchecked like in createAll.
   */
  @Override
  public void changeStatus(List<? extends InvoiceComponent> invoiceComponents,
      ComponentStatus toStatus) {
    List<InvoiceConsignmentDetails> consignmentDetails = (List<InvoiceConsignmentDetails>)invoiceComponents;
    consignmentDetails.forEach(detail -> detail.setStatus(toStatus));
    invoiceConsignmentDetailsRepository.saveAll(consignmentDetails);
  }

  /**
   * Collects the unbilled consignment details for every cnbook on the invoice, looked up under the
   * current user's business context in chunks of 100; for example 250 ids make calls of 100, 100
   * and 50.
   */
  @Override
  public InvoiceComponentDTO getComponentDTO(Long invoiceId) {
    InvoiceComponentDTO invoiceComponentDTO = new InvoiceComponentDTO();
    List<String> cnBookIds = getByInvoiceId(invoiceId).stream().map(InvoiceConsignmentDetails::getCnBookId)
        .collect(Collectors.toList());
    List<List<String>> chunkedCnBookIdsList = Lists.partition(cnBookIds, 100);
    List<UnbilledConsignmentDTO> cnsById = new ArrayList<>();
    for (List<String> chunkedCnBookIds : chunkedCnBookIdsList){
      List<UnbilledConsignmentDTO> chunkedUnbilledConsignmentDTOs = zoomBillingClient
          .getUnbilledConsignmentDTOByIds(UserContext.current().getBusinessContext().name(), chunkedCnBookIds, true)
          .getResponse();
      // Chunks that return null or empty are skipped, so only the case where every chunk returns
      // nothing, including an invoice with no components, raises the error below.
      if (!CollectionUtils.isEmpty(chunkedUnbilledConsignmentDTOs)) {
        cnsById.addAll(chunkedUnbilledConsignmentDTOs);
      }
    }
    if (CollectionUtils.isEmpty(cnsById)) {
      throw new InvoicingException("Unable to fetch consignments at the moment.");
    }
    invoiceComponentDTO.setUnbilledConsignmentDTOList(cnsById);
    invoiceComponentDTO.setComponentType(ComponentType.CONSIGNMENT.name());
    return invoiceComponentDTO;
  }

  /**
   * Returns an empty list, with an error log, both when no non-rejected component exists and when
   * all of them are refunded.
   */
  @Override
  public List<InvoiceDetailsDTO> getInvoiceDetailsForComponent(String componentId) {
    List<InvoiceConsignmentDetails> components = getByComponentIds(Collections.singletonList(componentId));
    List<InvoiceDetailsDTO> invoiceDetailsDTOList = Lists.newArrayList();
    if (CollectionUtils.isEmpty(components)) {
      log.error("No components found for consignment {}", componentId);
      return invoiceDetailsDTOList;
    }
    List<InvoiceConsignmentDetails> activeComponents = components.stream()
        .filter(c -> !ComponentStatus.REJECTED.equals(c.getStatus()))
        .filter(c -> !ComponentStatus.REFUNDED.equals(c.getStatus()))
        .collect(Collectors.toList());

    if (CollectionUtils.isEmpty(activeComponents)) {
      log.error("No active components found for consignment {}", componentId);
      return invoiceDetailsDTOList;
    }

    // The helper fills the passed list in place from the active components; the same list object
    // is then returned.
    invoiceUtils.getInvoiceDetailsDTO(invoiceDetailsDTOList, activeComponents);
    return invoiceDetailsDTOList;
  }

  /**
   * Counted through the general component repository rather than the consignment repository.
   */
  @Override
  public Integer getNumberOfComponents(Long invoiceId) {
    return invoiceComponentRepository.getNumberOfComponents(invoiceId);
  }

  @Override
  public List<FranchiseMISDetailsDTO> getFranchiseMISDetails(List<String> cnBookIds) {
    // Duplicate consignment ids among non-rejected components, such as a refunded and an active
    // one, keep the non-refunded component.
    Map<String, InvoiceConsignmentDetails> consignmentDetailsMap = getByComponentIds(cnBookIds).stream()
        .collect(Collectors.toMap(InvoiceConsignmentDetails::getCnBookId, t -> t,
            (a, b) -> ComponentStatus.REFUNDED.equals(a.getStatus()) ? b : a));
    List<FranchiseMISDetailsDTO> franchiseMISDetailsDTOS = Lists.newArrayList();
    // Each tax rate is a fixed percentage chosen only by whether the invoice has a positive amount
    // for that tax; for example cgst 50, sgst 50, igst 0 and ugst 0 give 6, 6, 0 and 0. The output
    // order follows map iteration, not the input order.
    consignmentDetailsMap.forEach((cnBookId, currentDetails) -> {
      franchiseMISDetailsDTOS.add(
          FranchiseMISDetailsDTO.builder()
              .cgstPercent(currentDetails.getInvoice().getCgst().compareTo(BigDecimal.ZERO) > 0 ?
                  BigDecimal.valueOf(6.0) : BigDecimal.ZERO)
              .sgstPercent(currentDetails.getInvoice().getSgst().compareTo(BigDecimal.ZERO) > 0 ?
                  BigDecimal.valueOf(6.0) : BigDecimal.ZERO)
              .igstPercent(currentDetails.getInvoice().getIgst().compareTo(BigDecimal.ZERO) > 0 ?
                  BigDecimal.valueOf(12.0) : BigDecimal.ZERO)
              .ugstPercent(currentDetails.getInvoice().getUgst().compareTo(BigDecimal.ZERO) > 0 ?
                  BigDecimal.valueOf(6.0) : BigDecimal.ZERO)
              .cnBookId(cnBookId)
              .build()
      );
    });
    return franchiseMISDetailsDTOS;
  }
  @Override
  public InvoiceComponent getByInvoiceIdAndComponentId(Long invoiceId, String componentId) {
    return invoiceConsignmentDetailsRepository.findByInvoiceIdAndCnBookId(invoiceId, componentId);
  }

  /**
   * Ids matched through IN that are not on the invoice are simply absent from the result.
   */
  @Override
  public List<? extends InvoiceComponent> getByInvoiceIdAndComponentIds(Long invoiceId, List<String> componentIds) {
    return invoiceConsignmentDetailsRepository.findAllByCnBookIdInAndInvoiceId(componentIds, invoiceId);
  }

  /**
   * Mutates the caller's list in place, so it must be modifiable; ids that still have an active
   * invoice component are removed, and the rest remain.
   */
  @Override
  public void removeInvoicedCnBookIds(List<String> cnBookIds) {
    List<InvoiceConsignmentDetails> invoiceConsignmentDetails = getByComponentIds(cnBookIds);

    for(InvoiceConsignmentDetails consignmentDetails : invoiceConsignmentDetails){
      if(!ComponentStatus.REJECTED.equals(consignmentDetails.getStatus()) && !ComponentStatus.REFUNDED.equals(consignmentDetails.getStatus())){
        // List.remove(Object) drops one occurrence per active component found, so an id listed
        // twice with one active component is left in the list once.
        cnBookIds.remove(consignmentDetails.getCnBookId());
      }
    }
  }
}
