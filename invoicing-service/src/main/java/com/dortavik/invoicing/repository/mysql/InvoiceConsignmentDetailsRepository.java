/*
 * Reads InvoiceConsignmentDetails rows, which tie cnBookIds to invoices. Lookups go by invoice, by
 * sets of cnBookIds, by status, or by both keys, with each query derived from its method name.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;
import com.dortavik.invoicing.enums.ComponentStatus;

import java.util.Collection;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface InvoiceConsignmentDetailsRepository extends CrudRepository<InvoiceConsignmentDetails,
    Long> {

  List<InvoiceConsignmentDetails> findByInvoiceId(Long invoiceId);

  List<InvoiceConsignmentDetails> findByCnBookIdIn(Collection<String> cnbookIds);

  /**
   * Leaves out rows whose status equals the given ComponentStatus.
   */
  List<InvoiceConsignmentDetails> findByCnBookIdInAndStatusNot(Collection<String> cnbookIds, ComponentStatus status);

  List<InvoiceConsignmentDetails> findAllByCnBookIdInAndInvoiceId(List<String> cnbookIds,
                                                                  Long invoiceId);

  /**
   * Returns ProjectCnBookId projections instead of full entities.
   */
  List<InvoiceConsignmentDetails.ProjectCnBookId> findCnbookIdsByInvoiceId(Long invoiceId);

  /**
   * Returns a single result: null when no row matches, and an exception when several do.
   */
  InvoiceConsignmentDetails findByInvoiceIdAndCnBookId(Long invoiceId, String cnbookId);
}
