/*
 * Declares saves of DispatchDetails, either as given or built from a DispatchDetailsDTO for one
 * invoice or one note.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.entity.mysql.DispatchDetails;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;

public interface InvoiceDispatchService {

    DispatchDetails save(DispatchDetails dispatchDetails);

    DispatchDetails saveForInvoice(Invoice invoice, DispatchDetailsDTO dispatchDetailsDTO);

    DispatchDetails saveForNote(Note note, DispatchDetailsDTO dispatchDetailsDTO);
}
