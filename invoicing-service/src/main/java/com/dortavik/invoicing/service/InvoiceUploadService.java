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
     * Adds the PDF onto the existing public retail copy that is stored under invoiceNumber.
     */
    void appendToPublicRetailInvoiceCopy(byte[] pdf, String invoiceNumber);

    /**
     * Kicks off a later notify-and-share step for the public retail copy, with the given notes
     * attached.
     */
    void triggerNotifyAndSharePublicRetailInvoiceCopy(Invoice invoice, String cnote, List<Note> notes);

    void triggerAppendNoteDocumentToRetailInvoiceDocument(Invoice invoice, Note note);

    /**
     * Throws JsonProcessingException if the notification payload cannot be serialised.
     */
    void notifyAndSharePublicRetailInvoiceCopy(byte[] finalDocument, String fileName, String cnote) throws
            JsonProcessingException;

    String uploadAnnexure(Invoice invoice, byte[] pdf);

    String uploadNote(Note note, byte[] pdf, String invoiceNumber);

    String uploadAnnexurePdf(Invoice invoice, byte[] pdf);

    String generateInvoiceAndUpload(Invoice invoice, String templateFileName);

    String generateNoteAndUpload(String noteNumber);

    String generateNoteAndUpload(String noteNumber, String templateFileName);

    /**
     * Builds the annexure PDF from the CSV text in csv, not from trip data.
     */
    String generateAnnexurePdfFromCsvAndUpload(Invoice invoice, String csv, String templateName);

    String generateAnnexurePdfAndUpload(
            Invoice invoice,
            List<TripBookAnnexureDto> tripBookAnnexureDtoList,
            String templateName);

    String generateAnnexureCsvAndUpload(Invoice invoice, String csv);

    String generateInvoiceAndUpload(Invoice invoice);

    String generateAndUploadManualInvoice(Invoice invoice, List<LineItemDetailsDTO> lineItemDetailsDTOS);

    String generateAndUploadManualInvoice(Invoice invoice);

    /**
     * notifyUpstream decides whether the uploaded document is also shared publicly for cnote.
     */
    String generateAndUploadRetailInvoice(Invoice invoice, String cnote, boolean notifyUpstream);

    /**
     * uploadPod controls whether the POD zip is added to the uploaded zip.
     */
    String uploadZippedInvoiceDocuments(Invoice invoice, boolean uploadPod);
}
