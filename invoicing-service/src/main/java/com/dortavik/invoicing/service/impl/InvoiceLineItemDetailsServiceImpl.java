/*
 * Stores and updates invoice line items as one kind of invoice component. At startup the bean
 * registers itself with a handler registry under the LINE_ITEM component type, so callers that
 * dispatch by component type reach these methods. Line items are built from request DTOs with a
 * generated id and an outstanding amount equal to their base amount. Note validation and note
 * approval later read and adjust that outstanding amount, and status changes rewrite each item's
 * status before it is saved again through the repository.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceComponent;
import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceLineItemDetailsRepository;
import com.dortavik.invoicing.service.InvoiceComponentHandler;
import com.dortavik.invoicing.service.InvoiceComponentHandlerRegistry;
import com.dortavik.invoicing.service.InvoiceLineItemDetailsService;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * The bean name here must match the name looked up in init, or the lookup fails at startup.
 */
@Service("invoiceLineItemDetailsService")
public class InvoiceLineItemDetailsServiceImpl implements InvoiceComponentHandler, InvoiceLineItemDetailsService {

  @Autowired private InvoiceComponentHandlerRegistry invoiceComponentService;

  @Autowired private ApplicationContext applicationContext;

  @Autowired
  private InvoiceLineItemDetailsRepository invoiceLineItemDetailsRepository;

  @PostConstruct
  public void init() {
    // Registers the instance the container hands out for this name, which may be a proxy around
    // this object, rather than this itself.
    invoiceComponentService.registerHandler(ComponentType.LINE_ITEM,
      (InvoiceComponentHandler) applicationContext.getBean("invoiceLineItemDetailsService"));
  }

  @Override
  public InvoiceLineItemDetails create(InvoiceComponent component) {
    // The cast throws ClassCastException if the component is not a line item.
    return invoiceLineItemDetailsRepository.save((InvoiceLineItemDetails) component);
  }

  @Override
  public Iterable<InvoiceLineItemDetails> createAll(List<? extends InvoiceComponent> invoiceComponents) {
    // The cast is unchecked, so the elements are not verified as line items at this point.
    return invoiceLineItemDetailsRepository.saveAll((List<InvoiceLineItemDetails>) invoiceComponents);
  }

  @Override
  public Iterable<InvoiceLineItemDetails> create(Invoice invoice, List<LineItemDetailsDTO> lineItemDetailsDTO, List<String> uploadedDocumentUrls) {
    List<InvoiceLineItemDetails> lineItemDetails = Lists.newArrayList();
    for (LineItemDetailsDTO descriptionDTO : lineItemDetailsDTO) {
      InvoiceLineItemDetails invoiceLineItemDetails = new InvoiceLineItemDetails();
      invoiceLineItemDetails.setComponentType(ComponentType.LINE_ITEM);
      invoiceLineItemDetails.setBaseAmount(descriptionDTO.getAmount());
      // Outstanding starts equal to the base amount. Credit and debit notes later move it away
      // from this value.
      invoiceLineItemDetails.setOutstandingAmount(descriptionDTO.getAmount());
      invoiceLineItemDetails.setStatus(ComponentStatus.CREATED);
      invoiceLineItemDetails.setInvoice(invoice);
      invoiceLineItemDetails.setLineItemId(generateLineItemId());
      invoiceLineItemDetails.setDescription(descriptionDTO.getDescription());
      invoiceLineItemDetails.setAttachments(uploadedDocumentUrls);
      lineItemDetails.add(invoiceLineItemDetails);
    }
    return createAll(lineItemDetails);
  }

  @Override
  public List<InvoiceLineItemDetails> getByInvoiceId(Long invoiceId) {
    return invoiceLineItemDetailsRepository.findByInvoiceId(invoiceId);
  }

  /**
   * Uses a projection query that loads only the line item ids, not whole entities.
   */
  @Override
  public List<String> getComponentIdsByInvoiceId(Long invoiceId) {
    return invoiceLineItemDetailsRepository
      .findLineItemIdsByInvoiceId(invoiceId)
      .stream()
      .map(InvoiceLineItemDetails.ProjectLineItemId::getLineItemId)
      .collect(Collectors.toList());
  }

  @Override
  public List<InvoiceLineItemDetails> getByComponentIds(Collection<String> componentIds) {
    return invoiceLineItemDetailsRepository.findByLineItemIdIn(componentIds);
  }

  @Override
  public void isNoteCreationAllowedForComponents(NoteRequestDTO noteCreateRequestDTO, Long invoiceId) {

    List<InvoiceLineItemDetails> lineItemDetailsList = invoiceLineItemDetailsRepository
      .findAllByLineItemIdInAndInvoiceId(noteCreateRequestDTO.getComponentNoteCreationDtos().stream()
        .map(ComponentNoteCreationDTO::getComponentId).collect(Collectors.toList()), invoiceId);

    // A count mismatch means a requested id is unknown or belongs to another invoice. A request
    // naming the same id twice also fails, because the IN query returns that row once, giving 1
    // found against 2 requested.
    if (lineItemDetailsList.size() != noteCreateRequestDTO.getComponentNoteCreationDtos().size()) {
      throw new InvoicingException("Could Not find the Line items for the given invoice. Please contact support.");
    }

    lineItemDetailsList.forEach(lineItemDetails -> {
      // A line item with zero outstanding blocks both credit and debit notes.
      if (BigDecimal.ZERO.compareTo(lineItemDetails.getOutstandingAmount()) == 0) {
        throw new InvoicingException("Note creation not allowed for Line items with no outstanding amount.");
      }
    });

    // Debit notes raise the outstanding amount, so they need no upper-bound check.
    if (NoteType.DEBIT.equals(noteCreateRequestDTO.getNoteType())) {
      return;
    }

    Map<String, InvoiceLineItemDetails> lineItemIdToComponentMapping =
      lineItemDetailsList.stream().collect(Collectors.toMap(InvoiceLineItemDetails::getLineItemId, Function.identity()));

    noteCreateRequestDTO.getComponentNoteCreationDtos().forEach(t -> {
      // For example, with 100 outstanding, a credit of 120 is rejected, while a credit of exactly
      // 100 passes.
      if (lineItemIdToComponentMapping.get(t.getComponentId()).getOutstandingAmount().compareTo(t.getComponentAmount()) < 0) {
        throw new InvoicingException("Credit Note amount cannot be greater than Line items outstanding amount.");
      }
    });
  }

  @Override
  public void changeInvoiceStatus(Invoice invoice, InvoiceStatus toStatus) {
    List<InvoiceLineItemDetails> lineItemDetails = getByInvoiceId(invoice.getId());
    // Only REJECTED changes anything; for any other target status the items are loaded but nothing
    // is saved.
    switch (toStatus) {
      case REJECTED:
        List<InvoiceLineItemDetails> mappingsToSave = Lists.newArrayList();
        for (InvoiceLineItemDetails currentComponent : lineItemDetails) {
          currentComponent.setStatus(ComponentStatus.REJECTED);
          mappingsToSave.add(currentComponent);
        }
        createAll(mappingsToSave);
        break;
    }
  }

  @Override
  public void approveNote(Note note) {
    List<InvoiceLineItemDetails> componentsToSave = Lists.newArrayList();
    // Line items of the note's invoice are keyed by line item id, so each note mapping's component
    // id can find its item.
    Map<String, InvoiceLineItemDetails> lineItemIdToInvoiceLIDetailsMap = getByInvoiceId(note.getInvoice().getId()).stream()
      .collect(Collectors.toMap(InvoiceLineItemDetails::getLineItemId, Function.identity()));
    for(NoteComponentMapping noteComponentMapping: note.getNoteComponentMappings()) {
      InvoiceLineItemDetails invoiceLineItemDetails = lineItemIdToInvoiceLIDetailsMap.get(noteComponentMapping.getComponentId());
      switch (note.getType()) {
        case CREDIT:
          // For example, with 100 outstanding, a credit of 40 leaves 60, and a credit of 100
          // leaves 0 and marks the item REFUNDED. A credit of 120 gives -20 and throws before
          // createAll, so this method saves none of the note's items.
          invoiceLineItemDetails.setOutstandingAmount(
            invoiceLineItemDetails.getOutstandingAmount().subtract(noteComponentMapping.getAmount()));
          if(invoiceLineItemDetails.getOutstandingAmount().compareTo(BigDecimal.ZERO) < 0) {
            throw new InvoicingException("Cannot approve credit note. Credit Note Amount cannot be greater than" +
              " outstanding amount");
          }
          if(invoiceLineItemDetails.getOutstandingAmount().compareTo(BigDecimal.ZERO) == 0) {
            invoiceLineItemDetails.setStatus(ComponentStatus.REFUNDED);
          }
          break;
        case DEBIT:
          // Debit adds to outstanding and leaves the status unchanged.
          invoiceLineItemDetails.setOutstandingAmount(
            invoiceLineItemDetails.getOutstandingAmount().add(noteComponentMapping.getAmount()));
          break;
      }
      componentsToSave.add(invoiceLineItemDetails);
    }
    createAll(componentsToSave);
  }

  @Override
  public void changeStatus(List<? extends InvoiceComponent> invoiceComponents, ComponentStatus toStatus) {
    // The cast is unchecked. Statuses are set in memory and then written in one batch.
    List<InvoiceLineItemDetails> lineItemDetails = (List<InvoiceLineItemDetails>) invoiceComponents;
    lineItemDetails.forEach(detail -> detail.setStatus(toStatus));
    invoiceLineItemDetailsRepository.saveAll(lineItemDetails);
  }

  @Override
  public InvoiceComponentDTO getComponentDTO(Long invoiceId) {
    InvoiceComponentDTO invoiceComponentDTO = new InvoiceComponentDTO();
    List<InvoiceLineItemDetails> lineItemDetails = getByInvoiceId(invoiceId);
    List<LineItemDetailsDTO> lineItemDetailsDTOS = Lists.newArrayList();
    lineItemDetails.forEach(lineItem -> {
      lineItemDetailsDTOS.add(LineItemDetailsDTO.builder()
        .lineItemId(lineItem.getLineItemId())
        .description(lineItem.getDescription())
        .amount(lineItem.getBaseAmount())
        .build());
    });
    invoiceComponentDTO.setLineItemDetailsDTOList(lineItemDetailsDTOS);
    invoiceComponentDTO.setComponentType(ComponentType.LINE_ITEM.name());
    return invoiceComponentDTO;
  }

  @Override
  public List<InvoiceDetailsDTO> getInvoiceDetailsForComponent(String componentId) {
    // Line items return an empty list here regardless of the component id.
    return Lists.newArrayList();
  }

  @Override
  public Integer getNumberOfComponents(Long invoiceId) {
    // Returns null rather than a count.
    return null;
  }

  @Override
  public InvoiceComponent getByInvoiceIdAndComponentId(Long invoiceId, String componentId) {
    // Matches on both the invoice id and the line item id.
    return invoiceLineItemDetailsRepository.findByInvoiceIdAndLineItemId(invoiceId, componentId);
  }

  @Override
  public List<? extends InvoiceComponent> getByInvoiceIdAndComponentIds(Long invoiceId, List<String> componentIds) {
    // Uses the same repository query as note validation, so results are limited to items of the
    // given invoice.
    return invoiceLineItemDetailsRepository.findAllByLineItemIdInAndInvoiceId(componentIds, invoiceId);
  }

  private String generateLineItemId() {
    // Produces 32 hexadecimal characters: a random UUID with its four hyphens removed.
    return UUID.randomUUID().toString().replaceAll("-", "");
  }
}
