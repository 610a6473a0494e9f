/*
 * Links trips to invoices: creates an InvoiceTripDetails for an invoice and trip id, checks a list
 * of trip ids, updates a trip's document and lists entries by trip ids and status.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.dtos.ComponentDocumentUpdateDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;
import java.util.List;

public interface InvoiceTripDetailsService {

    InvoiceTripDetails create(Invoice invoice, String tripId);

    /**
     * Overload that also takes an amount; the two-argument form takes none.
     */
    InvoiceTripDetails create(Invoice invoice, String tripId, BigDecimal amount);

    boolean invoiceExistsForTrips(List<String> tripIds);

    boolean updateDocumentForTrip(
            ComponentDocumentUpdateDTO componentDocumentUpdateDTO);

    List<InvoiceTripDetails> getByTripIdsAndStatus(List<String> tripIds, List<ComponentStatus> statuses);
}
