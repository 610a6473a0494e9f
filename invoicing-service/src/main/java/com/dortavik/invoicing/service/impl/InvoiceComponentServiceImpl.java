/*
 * Routes invoice component operations to one InvoiceComponentHandler per ComponentType, held in a
 * static map that registerHandler fills. Handlers must be registered before any other method runs,
 * because every call looks up its handler by type. Some callers pass the type directly; others
 * pass an invoice id, and the type is found by asking each handler in turn whether it has
 * components for that invoice. The one-type methods then delegate to that single handler. The
 * all-type lookup, getByInvoiceId, merges results from every handler.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceComponent;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.ComponentStatus;
import com.dortavik.invoicing.service.InvoiceComponentHandler;
import com.dortavik.invoicing.service.InvoiceComponentHandlerRegistry;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.NoteComponentMappingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InvoiceComponentServiceImpl implements InvoiceComponentService, InvoiceComponentHandlerRegistry {

  private static final Logger log = LoggerFactory.getLogger(InvoiceComponentServiceImpl.class);

  @Autowired
  private NoteComponentMappingService noteComponentMappingService;

  /**
   * Static, so every instance of this service shares one registry. A type that was never
   * registered makes get return null, and the handler call that follows cannot proceed.
   */
  private static Map<ComponentType, InvoiceComponentHandler> componentHandlers = new ConcurrentHashMap<>();

  /**
   * Registering a type a second time replaces its earlier handler.
   */
  @Override
  public synchronized void registerHandler(
      ComponentType componentType, InvoiceComponentHandler invoiceComponentHandler) {
    componentHandlers.put(componentType, invoiceComponentHandler);
  }

  @Override
  public InvoiceComponent create(final InvoiceComponent component) {
    InvoiceComponentHandler handler = componentHandlers.get(component.getComponentType());
    return handler.create(component);
  }

  @Override
  public List<InvoiceComponent> createAll(
      List<? extends InvoiceComponent> invoiceComponents) {
    // Components are grouped by type so each handler's createAll receives only components of its
    // own type. For example, three components of type A and two of type B lead to two createAll
    // calls. Results are appended group by group, so their order need not match the input order.
    final Map<ComponentType, List<InvoiceComponent>> componentTypeToComponentListMap =
        invoiceComponents.stream().collect(Collectors.groupingBy(InvoiceComponent::getComponentType));
    final List<InvoiceComponent> invoiceComponentIterable = new ArrayList<>();
    componentTypeToComponentListMap.forEach((componentType, list) -> {
      InvoiceComponentHandler handler = componentHandlers.get(componentType);
      invoiceComponentIterable.addAll((Collection<? extends InvoiceComponent>) handler.createAll(list));
    });
    return invoiceComponentIterable;
  }

  @Override
  public List<InvoiceComponent> getByInvoiceIdAndComponentType(final Long invoiceId, final ComponentType componentType) {
    InvoiceComponentHandler handler = componentHandlers.get(componentType);
    return (List<InvoiceComponent>) handler.getByInvoiceId(invoiceId);
  }

  @Override
  public List<InvoiceComponent> getByInvoiceId(Long invoiceId) {
    final List<InvoiceComponent> invoiceComponents = new ArrayList<>();
    // Queries every registered handler and concatenates the results. An empty registry, or an
    // invoice no handler knows, gives an empty list.
    for (InvoiceComponentHandler invoiceComponentHandler : componentHandlers.values()) {
      invoiceComponents.addAll(invoiceComponentHandler.getByInvoiceId(invoiceId));
    }
    return invoiceComponents;
  }

  @Override
  public List<InvoiceComponent> getByComponentIdsAndComponentType(Collection<String> componentIds,
                                                                  ComponentType componentType) {
    InvoiceComponentHandler handler = componentHandlers.get(componentType);
    return (List<InvoiceComponent>) handler.getByComponentIds(componentIds);
  }

  /**
   * Returns the first type whose handler has components for the invoice, or null if none does;
   * callers below then answer with no components.
   */
  @Override
  public ComponentType getComponentTypeByInvoiceId(final Long invoiceId) {
    // A ConcurrentHashMap does not fix its key iteration order. If several handlers hold
    // components for the same invoice, which type is returned is therefore not determined. Each
    // check is a full getByInvoiceId query, repeated per type until one returns a non-empty
    // result.
    for (ComponentType componentType : componentHandlers.keySet()) {
      if (CollectionUtils.isNotEmpty(componentHandlers.get(componentType).getByInvoiceId(invoiceId)) ){
        return componentType;
      }
    }
    return null;
  }

  @Override
  public void isNoteCreationAllowedForComponents(final NoteRequestDTO noteCreateRequestDTO,
                                                 final Long invoiceId,
                                                 final ComponentType componentType) {
    // This method returns nothing, so whatever outcome the check has comes only from the handler's
    // own behaviour.
    componentHandlers.get(componentType)
        .isNoteCreationAllowedForComponents(noteCreateRequestDTO, invoiceId);
  }

  @Override
  @Transactional(propagation = Propagation.REQUIRED)
  public void changeInvoiceStatus(Invoice invoice, InvoiceStatus toStatus) {
    // The type comes from the invoice's existing components; an invoice with none has no
    // component status to change.
    ComponentType componentType = getComponentTypeByInvoiceId(invoice.getId());
    // REQUIRED propagation joins any transaction the caller already has. The handler's status
    // change then commits or rolls back together with the caller's work.
    if (componentType != null) {
      componentHandlers.get(componentType).changeInvoiceStatus(invoice, toStatus);
    }
  }

  @Override
  public void approveNote(Note note) {
    // The handler is chosen from the component type of the note's first mapping row. The note must
    // have at least one mapping, or get(0) throws IndexOutOfBoundsException.
    ComponentType componentType  = noteComponentMappingService.getByNoteId(note.getId()).get(0).getComponentType();
    componentHandlers.get(componentType).approveNote(note);
  }

  @Override
  public void changeStatus(List<? extends InvoiceComponent> invoiceComponents, ComponentStatus toStatus) {
    // The first element's type selects the handler for the whole list. The list must be non-empty
    // and is expected to hold a single type.
    ComponentType componentType = invoiceComponents.get(0).getComponentType();;
    componentHandlers.get(componentType).changeStatus(invoiceComponents, toStatus);
  }

  @Override
  public InvoiceComponentDTO getComponentsForInvoice(Long invoiceId) {
    ComponentType componentType = getComponentTypeByInvoiceId(invoiceId);
    // An invoice with no components gets an empty DTO instead of a handler call.
    if (componentType == null) {
      return new InvoiceComponentDTO();
    }
    return componentHandlers.get(componentType).getComponentDTO(invoiceId);
  }

  @Override
  public List<InvoiceDetailsDTO> getInvoiceDetailsForComponent(ComponentType componentType, String componentId) {
    return componentHandlers.get(componentType).getInvoiceDetailsForComponent(componentId);
  }

  @Override
  public Integer getNumberOfComponents(Long invoiceId) {
    ComponentType componentType = getComponentTypeByInvoiceId(invoiceId);
    // Reports zero components when no handler has any for the invoice.
    return componentType == null ? Integer.valueOf(0)
        : componentHandlers.get(componentType).getNumberOfComponents(invoiceId);
  }

  @Override
  public List<String> getComponentIdsByInvoiceId(Long invoiceId) {
    ComponentType componentType = getComponentTypeByInvoiceId(invoiceId);
    // A fresh empty list is returned when the invoice has no components of any type.
    return componentType == null ? new ArrayList<>()
        : componentHandlers.get(componentType).getComponentIdsByInvoiceId(invoiceId);
  }

  @Override
  public InvoiceComponent getByInvoiceIdAndComponentId(Long invoiceId, String componentId) {
    ComponentType componentType = getComponentTypeByInvoiceId(invoiceId);
    // Null here means either that the invoice has no components at all or, from the handler, that
    // no component matches that id.
    return componentType == null ? null
        : componentHandlers.get(componentType).getByInvoiceIdAndComponentId(invoiceId,componentId);
  }

  @Override
  public List<? extends InvoiceComponent> getByInvoiceIdAndComponentIds(Long invoiceId, List<String> componentIds) {
    ComponentType componentType = getComponentTypeByInvoiceId(invoiceId);
    // Same fallback as above: an empty list when no handler holds components for the invoice.
    return componentType == null ? new ArrayList<>()
        : componentHandlers.get(componentType).getByInvoiceIdAndComponentIds(invoiceId,componentIds);
  }
}
