/*
 * Reads InvoiceChangeLogDetails entries by invoice number or by cnBookId, one at a time or in
 * batches. Spring Data derives each query from its method name.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;

import java.util.Collection;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface InvoiceChangeLogDetailsRepository extends CrudRepository<InvoiceChangeLogDetails,
    Long> {

  List<InvoiceChangeLogDetails> findAllByInvoiceNumber(String invoiceNumber);
  /**
   * The In variants match any value in the given collection, so logs for many ids come back from
   * one query.
   */
  List<InvoiceChangeLogDetails> findAllByInvoiceNumberIn(Collection<String> invoiceNumbers);

  List<InvoiceChangeLogDetails> findByCnBookId(String cnbookId);

  List<InvoiceChangeLogDetails> findByCnBookIdIn(List<String> cnBookIds);
}
