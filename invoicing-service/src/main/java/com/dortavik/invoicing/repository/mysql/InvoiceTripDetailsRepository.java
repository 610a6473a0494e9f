/*
 * Reads InvoiceTripDetails rows, which tie tripIds to invoices. Lookups go by invoice, by sets of
 * trip ids, or by trip ids combined with a set of statuses.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.enums.ComponentStatus;

import java.util.Collection;
import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface InvoiceTripDetailsRepository extends CrudRepository<InvoiceTripDetails, Long> {

  List<InvoiceTripDetails> findByInvoiceId(Long invoiceId);

  List<InvoiceTripDetails> findByTripIdIn(Collection<String> tripIds);

  List<InvoiceTripDetails> findAllByTripIdInAndInvoiceId(List<String> tripIds,
                                                         Long invoiceId);

  /**
   * Returns a single result: null when no row matches, and an exception when several do.
   */
  InvoiceTripDetails findByInvoiceIdAndTripId(Long invoiceId, String tripId);

  /**
   * Returns ProjectTripId projections rather than full entities.
   */
  List<InvoiceTripDetails.ProjectTripId> findTripIdsByInvoiceId(Long invoiceId);

  /**
   * Keeps rows whose status is any of the given ComponentStatus values.
   */
  List<InvoiceTripDetails> findAllByTripIdInAndStatusIn(List<String> tripIds,
                                                        List<ComponentStatus> componentStatus);
}
