/*
 * Declares per-type operations on the components of an invoice: create, look up by invoice id or
 * component ids, change status, approve notes and build DTOs. Handlers are bound to a
 * ComponentType through InvoiceComponentHandlerRegistry. InvoiceComponentService declares matching
 * methods, several with an extra ComponentType argument.
 */
package com.dortavik.invoicing.service;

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

public interface InvoiceComponentHandler {

    InvoiceComponent create(InvoiceComponent component);

    /**
     * Wildcard types let each handler take and return its own InvoiceComponent subtype.
     */
    Iterable<? extends InvoiceComponent> createAll(List<? extends InvoiceComponent> invoiceComponents);

    List<? extends InvoiceComponent> getByInvoiceId(Long invoiceId);

    List<String> getComponentIdsByInvoiceId(Long invoiceId);

    List<? extends InvoiceComponent> getByComponentIds(Collection<String> componentIds);

    void isNoteCreationAllowedForComponents(NoteRequestDTO noteCreateRequestDTO, Long invoiceId);

    void changeInvoiceStatus(Invoice invoice, InvoiceStatus toStatus);

    void approveNote(Note note);

    void changeStatus(List<? extends InvoiceComponent> invoiceComponents, ComponentStatus toStatus);

    InvoiceComponentDTO getComponentDTO(Long invoiceId);

    /**
     * Goes from a component id back to the invoice details it appears in.
     */
    List<InvoiceDetailsDTO> getInvoiceDetailsForComponent(String componentId);

    Integer getNumberOfComponents(Long invoiceId);

    InvoiceComponent getByInvoiceIdAndComponentId(Long invoiceId, String componentId);

    List<? extends InvoiceComponent> getByInvoiceIdAndComponentIds(Long invoiceId, List<String> componentIds);
}
