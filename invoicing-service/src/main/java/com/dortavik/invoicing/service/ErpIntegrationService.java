/*
 * Declares pushes of invoices and notes to the ERP, one at a time or in bulk. The bulk calls
 * return a map of strings, and the single calls return nothing.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;

import java.util.List;
import java.util.Map;

public interface ErpIntegrationService {

    Map<String, String> bulkPushInvoice(List<Invoice> invoices);

    Map<String, String> bulkPushNote(List<Note> notes);

    void pushInvoiceToErp(Invoice invoice);

    void pushNoteToErp(Note note);
}
