/*
 * Declares component operations for any invoice, mirroring InvoiceComponentHandler. Where the type
 * cannot be taken from the invoice, it takes an explicit ComponentType.
 * getComponentTypeByInvoiceId gives callers the type that the typed methods need.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceComponent;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.ComponentStatus;

import java.util.Collection;
import java.util.List;

public interface InvoiceComponentService {

    InvoiceComponent create(InvoiceComponent component);

    List<InvoiceComponent> createAll(List<? extends InvoiceComponent> invoiceComponents);

    /**
     * Returns a raw List, so elements reach callers as Object and must be cast to the component
     * subtype for componentType.
     */
    List getByInvoiceIdAndComponentType(Long invoiceId, ComponentType componentType);

    List<InvoiceComponent> getByInvoiceId(Long invoiceId);

    /**
     * Raw List as above; the ids are read under the one given ComponentType.
     */
    List getByComponentIdsAndComponentType(Collection<String> componentIds, ComponentType componentType);

    ComponentType getComponentTypeByInvoiceId(Long invoiceId);

    /**
     * Unlike the handler method, this needs the ComponentType, since the invoice id alone is not
     * passed to a typed handler here.
     */
    void isNoteCreationAllowedForComponents(
            NoteRequestDTO noteCreateRequestDTO, Long invoiceId, ComponentType componentType);

    void changeInvoiceStatus(Invoice invoice, InvoiceStatus toStatus);

    void approveNote(Note note);

    void changeStatus(List<? extends InvoiceComponent> invoiceComponents, ComponentStatus toStatus);

    InvoiceComponentDTO getComponentsForInvoice(Long invoiceId);

    /**
     * A component id alone is not enough here; the type chooses where to look.
     */
    List<InvoiceDetailsDTO> getInvoiceDetailsForComponent(ComponentType componentType, String componentId);

    Integer getNumberOfComponents(Long invoiceId);

    List<String> getComponentIdsByInvoiceId(Long invoiceId);

    InvoiceComponent getByInvoiceIdAndComponentId(Long invoiceId, String componentId);

    List<? extends InvoiceComponent> getByInvoiceIdAndComponentIds(Long invoiceId, List<String> componentIds);
}
