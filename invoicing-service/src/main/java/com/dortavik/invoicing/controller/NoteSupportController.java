/*
 * Support endpoints under /support/note force PDF generation and upload for a note, trigger
 * publishing of a retail invoice document, and append a note's documents to that published
 * document. The PDF endpoint catches every exception into a 400 response. The two publish
 * endpoints are GET handlers with no return value, and they do not catch their exceptions here.
 */
package com.dortavik.invoicing.controller;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.service.NoteService;

import io.swagger.annotations.ApiImplicitParam;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/support/note")
public class NoteSupportController {

  private static final Logger logger = LoggerFactory.getLogger(NoteSupportController.class);
  private static final String AUTHORIZATION_KEY = "Authorization";

  @Autowired
  private NoteService noteService;

  @RequestMapping(value = "/{noteNumber}/pdf",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<Boolean> generateAndUploadPdf(@PathVariable(name = "noteNumber") String noteNumber) {
    // Uses the same catch-all as the invoice support endpoints: on failure it logs the full stack
    // trace and returns null data with code 400.
    try {
      return new Response<>(noteService.forceGeneratePdfAndUpload(noteNumber));
    } catch (Exception e) {
      logger.error("Failed to create and upload pdf for invoice, error: {}", ExceptionUtils.getFullStackTrace(e));
      return new Response<>(null, 400, "Failed to create and upload pdf for invoice: " + e.getMessage());
    }
  }

  /**
   * Returns void, so a successful call produces an empty response body, and any service exception
   * goes to Spring's error handling.
   */
  @RequestMapping(value = "/publish-retail-invoice-document/{invoiceNumber}",
      method = RequestMethod.GET)
  public void publishRetailInvoiceDocument (@PathVariable("invoiceNumber") String invoiceNumber) {
    this.noteService.triggerRetailInvoiceDocumentPublish(invoiceNumber);
  }

  @RequestMapping(value = "/publish-retail-invoice-document/{invoiceNumber}/append/{noteNumber}",
      method = RequestMethod.GET)
  public void stitchRetailInvoiceDocument (@PathVariable("invoiceNumber") String invoiceNumber,
                                           @PathVariable("noteNumber") String noteNumber) {
    // Arguments are passed invoice number first and note number second, matching the order of the
    // path segments.
    this.noteService.appendNoteDocumentsToRetailPublicDocument(invoiceNumber, noteNumber);
  }
}
