/*
 * Declares operations for notes tied to invoices. These cover creation from a request or from
 * filtered change logs, status changes, dispatch one at a time or from an uploaded file, email,
 * and PDF generation, download and export. Note documents can also be published into an invoice's
 * retail public document. Listing and download reuse InvoiceFilterDTO, InvoiceDTO and
 * InvoiceDownloadRequestDTO, so notes come back in the same shape as invoices.
 */
package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.dtos.EmailRequestDTO;
import com.dortavik.invoicing.dtos.FileDTO;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;
import com.dortavik.invoicing.dtos.InvoiceFilterDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusChangeDTO;
import com.dortavik.invoicing.dtos.NoteComponentDTO;
import com.dortavik.invoicing.dtos.NoteDetailsDTO;
import com.dortavik.invoicing.dtos.NoteRequestDTO;
import com.dortavik.invoicing.dtos.NoteResponseDTO;
import com.dortavik.invoicing.dtos.NoteViewDTO;
import com.dortavik.invoicing.entity.mysql.Note;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.data.util.Pair;
import org.springframework.http.ResponseEntity;
import org.springframework.web.multipart.MultipartFile;

public interface NoteService {

    NoteResponseDTO createNote(NoteRequestDTO noteRequestDTO);

    /**
     * Same signature as InvoiceService.changeStatus, returning raw Pair values that callers must
     * cast.
     */
    List<Pair> changeStatus(InvoiceStatusChangeDTO invoiceStatusChangeDTO);

    Note getNoteByNumber(String noteNumber);

    Note save(Note note);

    Iterable<Note> save(List<Note> notes);

    NoteDetailsDTO fetchDetailsForNoteCreation(String invoiceNumber);

    NoteComponentDTO getComponentsForNote(String noteNumber);

    boolean dispatch(String noteNumber, DispatchDetailsDTO dispatchDetailsDTO);

    ImportLog bulkDispatch(MultipartFile file);

    PaginatedResponse<InvoiceDTO> getPaginatedNotesByFilters(
            InvoiceFilterDTO invoiceFilterDTO,
            Integer pageNumber,
            Integer pageSize);

    /**
     * Same parameter list as InvoiceService.getByFilters, with boxed paging values that can be
     * null.
     */
    List<InvoiceDTO> getByFilters(List<String> clientCodes,
                                  List<InvoiceStatus> statuses,
                                  ServiceType serviceType,
                                  List<String> invoiceNumbers,
                                  Long fromDate,
                                  Long toDate,
                                  Integer pageNumber,
                                  Integer pageSize);

    Map<String, String> sendEmail(EmailRequestDTO emailRequestDTO);

    FileDTO downloadNotePdf(InvoiceDownloadRequestDTO noteDownloadRequestDTO);

    /**
     * Takes a List, whereas the invoice counterpart accepts any Collection.
     */
    List<Note> getNoteByNumberIn(List<String> noteNumbers);

    FileDTO exportNoteDetails(InvoiceFilterDTO invoiceFilterDTO) throws IOException;

    Boolean forceGeneratePdfAndUpload(String noteNumber);

    /**
     * Returns a whole HTTP response carrying the CSV bytes, unlike the FileDTO results of the
     * other download methods.
     */
    ResponseEntity<byte[]> getSampleDispatchCsv();

    List<String> getReasonsForNoteCreation();

    PaginatedResponse<NoteViewDTO> viewChangeLogsForNoteCreation(InvoiceFilterDTO invoiceFilterDTO, Integer page, Integer size);

    /**
     * Takes the same InvoiceFilterDTO as viewChangeLogsForNoteCreation, so the paged view can
     * preview the change logs this call works from; callers must handle IOException.
     */
    FileDTO createNoteFromChangeLogs(InvoiceFilterDTO invoiceFilterDTO) throws IOException;

    /**
     * Returns a boxed Long; unboxing a null result throws NullPointerException.
     */
    Long getInvoiceIdForNote(String noteNumber);

    void appendNoteDocumentsToRetailPublicDocument(String invoiceNumber, String noteNumber);

    /**
     * Starts publishing of the retail invoice document of this invoice.
     */
    void triggerRetailInvoiceDocumentPublish(String invoiceNumber);

    void createNotePdfAsync(Note note);

    List<Note> getByInvoiceIds(List<Long> invoiceIds);
}
