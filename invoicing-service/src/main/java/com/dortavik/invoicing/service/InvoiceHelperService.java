/*
 * Declares the invoice workflow steps: creating invoices for trips, consignments, split trips or
 * manual entries, and building Prime and ZoomCorporate tasks under a parent task. It also covers
 * status changes, removing invoice requests, document preparation and zipped URLs.
 * AnnexurePendingScheduler drives markInvoiceAsAnnexurePending, which links the periodic job to
 * this service.
 */
package com.dortavik.invoicing.service;

import com.dortavik.finance.enums.StateTransitionResponseCode;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface InvoiceHelperService {

    Invoice createAndCommunicateForTrips(Invoice invoice, List<UnbilledTripDTO> unbilledTrips);

    Invoice createAndCommunicateForConsignments(Invoice invoice, List<UnbilledConsignmentDTO> unbilledConsignments);

    /**
     * Several split invoices are created for one trip.
     */
    void createAndCommunicateForSplitInvoice(List<Invoice> splitInvoices, UnbilledTripDTO trip);

    /**
     * Takes line-item DTOs and uploaded attachments along with the invoice.
     */
    Invoice createManualInvoice(Invoice invoice, List<LineItemDetailsDTO> descriptions, MultipartFile[] attachments);

    List<PrimeInvoicingTask> getPrimeInvoicingTasks(
            ParentInvoicingTask parentInvoicingTask, List<UnbilledTripDTO> unbilledTripDTOList, Long fromDate,
            Long toDate, String customState, boolean bulkRequest);

    List<ZoomCorporateInvoicingTask> getZoomCorporateInvoicingTasks(
            ParentInvoicingTask parentInvoicingTask, List<UnbilledConsignmentDTO> unbilledConsignmentDTOList,
            Long fromDate, Long toDate, String customState, boolean bulkRequest);

    /**
     * Works from an invoice number and reports the outcome as a StateTransitionResponseCode
     * instead of returning the invoice.
     */
    StateTransitionResponseCode changeInvoiceStatus(
            String invoiceNumber, InvoiceStatus toStatus, String rejectionReason);

    void deleteInvoiceRequestsForTrips(List<String> tripIds);

    void deleteInvoiceRequestsForConsignments(List<String> cnBookIds);

    /**
     * Changes only the internal status; the method at 484 takes both a from and a to status.
     */
    Invoice changeInternalStatusWithoutAuthorization(Invoice invoice, InvoiceStatus status);

    List<Invoice> getInvoicesByStatus(InvoiceStatus status);

    /**
     * The scheduler calls this for each invoice in status CREATED with internal status
     * PDF_UPLOADED, once a minute after its previous run ends. It first sets the business context
     * from the invoice's service type; one failure is logged and the loop goes on.
     */
    void markInvoiceAsAnnexurePending(Invoice invoice);

    Invoice changeInvoiceStatusWithoutAuthorization(Invoice invoice, InvoiceStatus fromStatus, InvoiceStatus toStatus);

    void sendDocumentPreparationRequestForTrips(Long id, String serviceType);

    Invoice addZippedUrl(Invoice invoice, String url);
}
