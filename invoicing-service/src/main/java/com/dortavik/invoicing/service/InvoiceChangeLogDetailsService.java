/*
 * Declares storage of invoice change-log records, read by one invoice number, by several, or by a
 * cnBookId.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;

import java.util.Collection;
import java.util.List;

public interface InvoiceChangeLogDetailsService {

    InvoiceChangeLogDetails save(InvoiceChangeLogDetails invoiceChangeLogDetails);

    List<InvoiceChangeLogDetails> saveAll(List<InvoiceChangeLogDetails> invoiceChangeLogDetailsList);

    List<InvoiceChangeLogDetails> getByInvoiceNumber(String invoiceNumber);

    List<InvoiceChangeLogDetails> getByInvoiceNumbers(Collection<String> invoiceNumbers);

    List<InvoiceChangeLogDetails> getByCnBookId(String cnBookId);

    /**
     * Deletes by the given entities; the next method deletes in bulk by cnBookIds.
     */
    void delete(List<InvoiceChangeLogDetails> invoiceChangeLogDetails);

    void deleteByCnBookIds(List<String> cnBookIds);
}
