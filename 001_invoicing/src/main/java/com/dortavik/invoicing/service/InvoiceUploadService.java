package com.dortavik.invoicing.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.prime.billing.dto.tripbook.TripBookAnnexureDto;

import java.util.List;

public interface InvoiceUploadService {

    String uploadInvoice(Invoice invoice, byte[] pdf);

    /**
     * Adds the PDF onto the existing public retail copy that is stored under updatedFileName.
     */
    void appendToPublicRetailInvoiceCopy(byte[] pdf, String updatedFileName);

    /**
     * Kicks off a later notify-and-share step for the public retail copy, with the given notes
     * attached.
     */
    void triggerNotifyAndSharePublicRetailInvoiceCopy(Invoice invoice, String type, List<Note> noteNumbers);

    void triggerAppendNoteDocumentToRetailInvoiceDocument(Invoice invoice, Note note);

    /**
     * Throws JsonProcessingException if the notification payload cannot be serialised.
     */
    void notifyAndSharePublicRetailInvoiceCopy(byte[] finalDocument, String fileName, String type) throws
            JsonProcessingException;

    String uploadAnnexure(Invoice invoice, byte[] pdf);

    String uploadNote(Note note, byte[] pdf, String user);

    String uploadAnnexurePdf(Invoice invoice, byte[] pdf);

    String generateInvoiceAndUpload(Invoice invoice, String user);

    String generateNoteAndUpload(String noteNumber);

    String generateNoteAndUpload(String noteNumber, String user);

    /**
     * Builds the annexure PDF from an existing CSV at csvUrl, not from trip data.
     */
    String generateAnnexurePdfFromCsvAndUpload(Invoice invoice, String csvUrl, String user);

    String generateAnnexurePdfAndUpload(
            Invoice invoice,
            List<TripBookAnnexureDto> tripBookAnnexureDtoList,
            String user);

    String generateAnnexureCsvAndUpload(Invoice invoice, String user);

    String generateInvoiceAndUpload(Invoice invoice);

    String generateAndUploadManualInvoice(Invoice invoice, List<LineItemDetailsDTO> lineItemDetailsDTOS);

    String generateAndUploadManualInvoice(Invoice invoice);

    /**
     * replace decides whether an existing retail document is overwritten.
     */
    String generateAndUploadRetailInvoice(Invoice invoice, String user, boolean replace);

    /**
     * shouldNotify controls whether recipients are told once the zip is uploaded.
     */
    String uploadZippedInvoiceDocuments(Invoice invoice, boolean shouldNotify);
}
