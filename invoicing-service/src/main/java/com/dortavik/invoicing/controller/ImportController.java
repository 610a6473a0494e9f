/*
 * Exposes REST endpoints under /imports for four tasks: uploading a file to import by type,
 * downloading a sample file for a type, fetching a stored import log file by key, and listing
 * import logs page by page. Upload, sample and log-file requests go straight to the import
 * service. The listing endpoint checks its paging parameters first and then delegates to the
 * import job service. Each endpoint declares a required Authorization header for the API
 * documentation.
 */
package com.dortavik.invoicing.controller;

import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.imports.ImportJobService;
import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.ImportService;

import io.swagger.annotations.ApiImplicitParam;

import java.io.IOException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/imports")
public class ImportController {

  /**
   * Header name shared by every endpoint's Swagger declaration; the annotation only documents the
   * header and does not read it.
   */
  private static final String AUTHORIZATION_KEY = "Authorization";

  @Autowired
  private ImportService importService;

  @Autowired
  private ImportJobService importJobService;

  @RequestMapping(value = "", method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key", required = true, dataType = "string", paramType = "header")
  public Response<ImportLog> importEntity(@RequestParam(name = "file") MultipartFile file,
      @RequestParam(name = "importtype") ImportType importType) {
    // The import log produced by the service is wrapped in the common response envelope.
    return new Response<>(importService.executeImport(file, importType));
  }

  @RequestMapping(value = "/sample", method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key", required = true, dataType = "string", paramType = "header")
  public ResponseEntity<byte[]> getSample(@RequestParam(value = "importtype") ImportType importType) throws IOException {
    // The service builds the whole response, headers and body bytes, so nothing is added here.
    return importService.getSample(importType);
  }

  @RequestMapping(value = "/files", method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key", required = true, dataType = "string", paramType = "header")
  public ResponseEntity<byte[]> getImportLog(@RequestParam(value = "key") String logKey) {
    return importService.getImportLog(logKey);
  }

  @RequestMapping(value = "/importlogs" ,method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key", required = true, dataType = "string", paramType = "header")
  public PaginatedResponse<ImportLog> getImportLogs(@RequestParam(value = "importtype") List<ImportType> importType,
      @RequestParam(value="additionalparam", required = false) String additionalParam,
      @RequestParam(value="from", required = false) Long fromDate, @RequestParam(value="to", required = false) Long toDate,
      @RequestParam(value="page", required = false, defaultValue = "1") int page, @RequestParam(value="size", required = false, defaultValue = "10") int size) {
      // Sizes above Constants.MAX_PAGE_SIZE are rejected; smaller values pass through to the
      // service as given.
      if (size > Constants.MAX_PAGE_SIZE) {
        throw new InvoicingException("Max page size can be 100");
      }
      // Rejecting page numbers below 1 keeps the 0-based index passed below from going negative;
      // for example, page 1 becomes index 0.
      if (page < 1) {
        throw new InvoicingException("Page number cannot be less than 1");
      }
      // Pages are 1-based for clients, 0-based for the service
      return importJobService.getImportLogs(importType, additionalParam, fromDate, toDate, page - 1, size);
  }
}
