/*
 * Declares creation of an invoice's line-item records from line-item DTOs plus the URLs of
 * documents already uploaded.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;

import java.util.List;

public interface InvoiceLineItemDetailsService {

    Iterable<InvoiceLineItemDetails> create(
            Invoice invoice, List<LineItemDetailsDTO> lineItemDetailsDTO, List<String> uploadedDocumentUrls);
}
