/*
 * Serves the note endpoints under /note. These cover creating notes, changing their status,
 * paginated filtering, and reading a note's components or the details keyed by an invoice number.
 * They also cover single and CSV bulk dispatch, emailing, PDF download, metadata export, listing
 * reasons, pushing notes to the ERP integration, and viewing or creating notes from change logs.
 * Nearly every handler is a thin pass-through to the note service that wraps its result in a
 * Response or returns the service's PaginatedResponse or ResponseEntity directly. The ERP endpoint
 * is the only one that calls two services in sequence. Create, status change, dispatch, bulk
 * dispatch and email carry method-level authority checks, and each check accepts either of two
 * role names.
 */
package com.dortavik.invoicing.controller;

import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.annotation.ValidatePayload;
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
import com.dortavik.invoicing.service.ErpIntegrationService;
import com.dortavik.invoicing.service.NoteService;

import io.swagger.annotations.ApiImplicitParam;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/note")
public class NoteController {

  private static final Logger logger = LoggerFactory.getLogger(NoteController.class);
  private static final String AUTHORIZATION_KEY = "Authorization";

  @Autowired
  private NoteService noteService;

  @Autowired
  private ErpIntegrationService erpIntegrationService;

  @RequestMapping(value = "",
      method = RequestMethod.POST)
  @ValidatePayload
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_CREATE_NOTE', 'ROLE_ZOOM_INVOICE_CREATE_NOTE')")
  public Response<NoteResponseDTO> create(@Valid @RequestBody NoteRequestDTO noteRequestDTO) {
    return new Response<>(noteService.createNote(noteRequestDTO));
  }


  /**
   * Requires either of the two approve-note authorities. The service's result is wrapped as a raw
   * List, so this signature does not fix its element type.
   */
  @RequestMapping(value = "/status", method = RequestMethod.PUT)
  @ValidatePayload
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
    required = true, dataType = "string", paramType = "header")
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_APPROVE_NOTE', 'ROLE_ZOOM_INVOICE_APPROVE_NOTE')")
  public Response<List> changeStatus(@RequestBody InvoiceStatusChangeDTO invoiceStatusChangeDTO, BindingResult bindingResult) {
    return new Response<>(noteService.changeStatus(invoiceStatusChangeDTO));
  }


  /**
   * Uses POST so the filter can travel as a JSON body. page defaults to 1 and size to 20, and the
   * service builds the whole paginated response, which is returned without further wrapping.
   */
  @RequestMapping(value = "/filter",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public PaginatedResponse<InvoiceDTO> getNotesByFilters(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                                         @RequestParam(value = "size", defaultValue = "20") Integer size,
                                                         @RequestBody InvoiceFilterDTO invoiceFilterDTO) {
    return this.noteService.getPaginatedNotesByFilters(invoiceFilterDTO, page, size);
  }

  /**
   * The path variable is declared as notenumber in lower case and is bound by that exact name to
   * noteNumber.
   */
  @RequestMapping(value = "/{notenumber}/components",
      method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<NoteComponentDTO> getComponentsForNote(@PathVariable("notenumber") String noteNumber) {
    return new Response<>(this.noteService.getComponentsForNote(noteNumber));
  }

  /**
   * Keyed by an invoice number rather than a note number; the service derives the NoteDetailsDTO
   * from that invoice.
   */
  @RequestMapping(value = "/details/invoice/{invoicenumber}",
      method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<NoteDetailsDTO> fetchDetailsForNoteCreation(@PathVariable("invoicenumber") String invoiceNumber) {
    return new Response<>(this.noteService.fetchDetailsForNoteCreation(invoiceNumber));
  }

  /**
   * Dispatches one note by number, with the dispatch details in the body. It needs the same
   * view-action authority as bulk dispatch and email, and the service's Boolean result is returned
   * as the payload.
   */
  @RequestMapping(value = "/{notenumber}/dispatch",
      method = RequestMethod.PUT)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_VIEW_ACTION', 'ROLE_ZOOM_INVOICE_VIEW_ACTION')")
  public Response<Boolean> dispatch(@PathVariable("notenumber") String noteNumber,
                                    @RequestBody DispatchDetailsDTO dispatchDetailsDTO) {
    return new Response<Boolean>(this.noteService.dispatch(noteNumber, dispatchDetailsDTO));
  }

  /**
   * The uploaded file is handed to the service whole, and the ImportLog the service produces for
   * it is returned as the payload.
   */
  @RequestMapping(value = "/dispatch/bulk",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_VIEW_ACTION', 'ROLE_ZOOM_INVOICE_VIEW_ACTION')")
  public Response<ImportLog> bulkDispatch(@RequestBody MultipartFile file) {
    return new Response<ImportLog>(this.noteService.bulkDispatch(file));
  }

  @RequestMapping(value = "/dispatch/sample",
      method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public ResponseEntity<byte[]> getSampleDispatchCSV(HttpServletResponse response) {
    // The service builds the complete ResponseEntity of CSV bytes, so status and headers are set
    // there rather than here.
    return this.noteService.getSampleDispatchCsv();
  }

  /**
   * Emails notes as described by the request body. This requires a view-action authority, and the
   * service's string-to-string map is returned as the payload.
   */
  @RequestMapping(value = "/email",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_VIEW_ACTION', 'ROLE_ZOOM_INVOICE_VIEW_ACTION')")
  public Response<Map<String, String>> email(@RequestBody EmailRequestDTO emailRequestDTO) {
    return new Response<>(this.noteService.sendEmail(emailRequestDTO));
  }

  /**
   * Downloads pdf files for the requested notes.
   * @param invoiceDownloadRequestDTO the download request
   * @return Response of {@link FileDTO}
   */
  @RequestMapping(value = "/download",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<FileDTO> downloadInvoicePdf(@RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO) {
    return new Response<>(this.noteService.downloadNotePdf(invoiceDownloadRequestDTO));
  }

  /**
   * Declares IOException, so an I/O failure while the service builds the export is not caught here
   * and passes to Spring's exception handling.
   */
  @RequestMapping(value = "/export",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<FileDTO> downloadInvoiceMetadata(@RequestBody InvoiceFilterDTO invoiceFilterDTO) throws IOException {
    return new Response<>(this.noteService.exportNoteDetails(invoiceFilterDTO));
  }

  @RequestMapping(value = "/reasons",
      method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<List<String>> getNoteReasons() {
    return new Response<>(this.noteService.getReasonsForNoteCreation());
  }

  /**
   * Runs two steps in order. First the note numbers in the body are resolved to Note entities,
   * then that list goes to the ERP service for a bulk push. Numbers the lookup does not return are
   * never pushed, and the ERP service's map becomes the payload.
   */
  @RequestMapping(value = "/erp",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<Map<String, String>> pushApprovedNotesToErp(@RequestBody List<String> noteNumbers) {
      List<Note> notes = noteService.getNoteByNumberIn(noteNumbers);
    return new Response<>(erpIntegrationService.bulkPushNote(notes));
  }

  /**
   * Returns a paged view of change logs for a filter body, with page defaulting to 1 and size to
   * 20. The service's PaginatedResponse is returned as it is.
   */
  @RequestMapping(value = "/view/changelogs",
          method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
          required = true, dataType = "string", paramType = "header")
  public PaginatedResponse<NoteViewDTO> view(@RequestParam(value = "page", defaultValue = "1") Integer page,
                                             @RequestParam(value = "size", defaultValue = "20") Integer size,
                                             @RequestBody InvoiceFilterDTO invoiceFilterDTO) throws IOException {
    return noteService.viewChangeLogsForNoteCreation(invoiceFilterDTO, page, size);
  }

  /**
   * Creates notes from the change logs that match the filter and returns the service's FileDTO. As
   * with export, any IOException propagates.
   */
  @RequestMapping(value = "/changelogs",
          method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
          required = true, dataType = "string", paramType = "header")
  public Response<FileDTO> createNotes(@RequestBody InvoiceFilterDTO invoiceFilterDTO) throws IOException {
    return new Response<>(this.noteService.createNoteFromChangeLogs(invoiceFilterDTO));
  }
}
