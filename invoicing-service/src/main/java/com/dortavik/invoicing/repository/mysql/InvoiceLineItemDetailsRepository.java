/*
 * Reads InvoiceLineItemDetails rows, which tie lineItemIds to invoices. Lookups go by invoice, by
 * sets of line item ids, or by both keys, and Spring Data derives each query from the method name.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;

import java.util.Collection;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface InvoiceLineItemDetailsRepository extends CrudRepository<InvoiceLineItemDetails,
    Long> {

  List<InvoiceLineItemDetails> findByInvoiceId(Long invoiceId);

  List<InvoiceLineItemDetails> findByLineItemIdIn(Collection<String> lineItemIds);

  List<InvoiceLineItemDetails> findAllByLineItemIdInAndInvoiceId(List<String> lineItemIds,
                                                                  Long invoiceId);

  /**
   * Returns ProjectLineItemId projections rather than whole entities.
   */
  List<InvoiceLineItemDetails.ProjectLineItemId> findLineItemIdsByInvoiceId(Long invoiceId);

  /**
   * Returns a single result: null when nothing matches, and an exception when more than one row
   * does.
   */
  InvoiceLineItemDetails findByInvoiceIdAndLineItemId(Long invoiceId, String lineItemId);
}
