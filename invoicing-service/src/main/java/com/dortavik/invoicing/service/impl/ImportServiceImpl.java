/*
 * Routes spreadsheet-style imports and their sample templates by import type. Dispatch imports for
 * invoices and notes go to the matching service's bulkDispatch. Sample templates and stored import
 * logs come from the shared import job service. Any other import type is rejected as a bad
 * request.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.enums.ResponseStatus;
import com.dortavik.finance.service.imports.ImportJobService;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.ImportService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.invoicing.service.NoteService;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@Slf4j
public class ImportServiceImpl implements ImportService {

  @Autowired
  private ImportJobService importJobService;
  @Autowired
  private InvoiceService invoiceService;
  @Autowired
  private NoteService noteService;

  @Override
  public ImportLog executeImport(MultipartFile file, ImportType importType) {
    // A null importType makes the enum switch throw NullPointerException before any service is
    // called.
    switch (importType) {
      case INVOICE_DISPATCH_DETAILS:
        return invoiceService.bulkDispatch(file);
      case NOTE_DISPATCH_DETAILS:
        return noteService.bulkDispatch(file);
      default:
        // Other import types get the generic bad-request code and message, not a type-specific
        // one.
        throw new InvoicingException(ResponseStatus.BAD_REQUEST.getErrorCode(),
            ResponseStatus.BAD_REQUEST.getErrorMessage());
    }
  }

  @Override
  public ResponseEntity<byte[]> getImportLog(String key) {
    // The key is passed through unchanged; lookup and the response body come from the import job
    // service.
    return importJobService.getImportLogFile(key);
  }

  @Override
  public ResponseEntity<byte[]> getSample(ImportType importType) throws IOException {
    switch (importType) {
      case INVOICE_DISPATCH_DETAILS:
        // Both dispatch types fall through to one call, so each gets the sample the job service
        // holds for its own type.
        case NOTE_DISPATCH_DETAILS:
          return importJobService.getSample(importType);
      default:
        // Unlike executeImport, unsupported types here get a specific "Template not supported."
        // message.
        throw new InvoicingException(ResponseStatus.BAD_REQUEST.getErrorCode(),
            "Template not supported.");
    }
  }
}
