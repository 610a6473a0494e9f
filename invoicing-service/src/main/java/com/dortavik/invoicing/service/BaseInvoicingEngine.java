/*
 * Declares invoice and note creation for two flows, retail and franchise, each with its own
 * request DTO. Retail invoice creation returns nothing, while franchise invoice creation and both
 * note creations return the created entity.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.dtos.FranchiseInvoiceRequestDTO;
import com.dortavik.invoicing.dtos.FranchiseNoteRequestDTO;
import com.dortavik.invoicing.dtos.RetailInvoiceRequestDTO;
import com.dortavik.invoicing.dtos.RetailNoteRequestDto;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;

public interface BaseInvoicingEngine {

    void createRetailInvoice(RetailInvoiceRequestDTO retailInvoiceRequestDTO);

    Note createRetailNote(RetailNoteRequestDto retailNoteRequest);

    /**
     * Invalidation is keyed by a cnBookId, not by an invoice number or id.
     */
    void invalidateInvoice(String cnBookId);

    Invoice createFranchiseInvoice(FranchiseInvoiceRequestDTO franchiseInvoiceRequestDTO);

    Note createFranchiseNote(FranchiseNoteRequestDTO franchiseNoteRequestDTO);
}
