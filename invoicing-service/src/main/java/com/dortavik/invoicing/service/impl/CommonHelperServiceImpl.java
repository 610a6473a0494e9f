/*
 * Provides shared helpers for the invoicing service. It can zip several S3 objects into one byte
 * array, upload bytes under a path plus file name, or fetch a single object. Every S3 call targets
 * the one bucket named by finance.aws.bucket. It also attaches approval-ledger actions to invoice
 * DTOs through one batched lookup, and maps each enum constant's toString to the string its getStr
 * method returns. getZippedExport opens every object before zipping and hands all of them to
 * CommonUtils.zipS3Files.
 */
package com.dortavik.invoicing.service.impl;

import com.amazonaws.services.s3.model.S3Object;
import com.google.common.collect.Maps;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.enums.ResponseStatus;
import com.dortavik.finance.service.entityApproval.EntityApprovalService;
import com.dortavik.finance.service.s3.IS3Service;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.utils.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.reflections.Reflections;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class CommonHelperServiceImpl implements CommonHelperService {

  /**
   * The Reflections scan in getEnumStringMapping looks only at enum types under this package, so
   * widening it pulls more enums into that map.
   */
  public static final String packageToRead = "com.dortavik.invoicing.enums";
  /**
   * Methods are matched by name alone and invoked with no arguments, so an overload that takes
   * parameters fails at invoke and is only logged.
   */
  public static final String methodToInvoke = "getStr";

  @Autowired
  private IS3Service s3Service;

  @Autowired
  private EntityApprovalService entityApprovalService;

  @Value("${finance.aws.bucket}")
  private String FINANCE_BUCKET;

  @Override
  public byte[] getZippedExport(Map<String, String> fileNameVsS3Key) {
    // Maps each zip entry, named with the caller's file name, to its still-open S3 object; the
    // content is read only when zipS3Files runs.
    Map<ZipEntry, S3Object> zipEntryVsS3Object = Maps.newHashMap();

    for (String filename : fileNameVsS3Key.keySet()) {
      log.info("Fetching files from s3 for {}", fileNameVsS3Key.get(filename));
      S3Object s3Object = s3Service.viewDocumentFromS3(FINANCE_BUCKET, fileNameVsS3Key.get(filename));
      // The first missing object or missing content aborts the whole export, so a partial zip is
      // never returned.
      if (s3Object == null || s3Object.getObjectContent() == null) {
        // Objects fetched so far are closed, so their connections go back to the pool.
        s3Service.close(s3Object);
        zipEntryVsS3Object.values().forEach(s3Service::close);
        throw new InvoicingException(String.format("File [%s] not found", filename));
      }
      zipEntryVsS3Object.put(new ZipEntry(filename), s3Object);
    }

    return CommonUtils.zipS3Files(zipEntryVsS3Object);
  }

  // routine to percolate action ledger entries onto the invoice DTOs
  @Override
  public void percolateStatusActionMap(List<InvoiceDTO> invoiceDTOS, EntityType entityType) {
    // Collects every invoice number so the ledger lookup is one batched call rather than one call
    // per invoice.
    List<String> invoiceNumbers = invoiceDTOS.stream().map(InvoiceDTO::getInvoiceNumber).collect(
        Collectors.toList());
    // The entity type's enum name is the key passed to the approval service, e.g. INVOICE for
    // EntityType.INVOICE.
    Map<String, List<EntityActionLedgerDTO>> invoiceNumToActions = entityApprovalService
        .getEntityLedgers(invoiceNumbers, entityType.name());
    CommonUtils.populateActionLogs(invoiceDTOS, invoiceNumToActions);
  }

  @Override
  public Map<String, String> getEnumStringMapping() {
    Map<String, String> enumMap = new HashMap<>();
    // A new scan runs on every call and nothing here caches its result.
    Reflections reflection = new Reflections(packageToRead);
    Set<Class<?>> classes = new HashSet<>();

    // getSubTypesOf(Enum.class) gathers the candidate types, and the isEnum check below still
    // skips any returned class that is not itself an enum.
    classes.addAll(reflection.getSubTypesOf(Enum.class));
    for (Class clazz : classes) {
      log.info("Found Class: {}", clazz.getName());
      if (clazz.isEnum())
        for (Method m : clazz.getMethods()) {
          if (m.getName().equals(methodToInvoke)) {
            for (Object object : clazz.getEnumConstants()) {
              try {
                // Constants from different enums that share a toString land on the same key, and
                // the last one put wins in HashSet iteration order. A getStr result that is not a
                // String throws ClassCastException, which is caught below.
                enumMap.put(object.toString(), (String) m.invoke(object));
              } catch (Exception e) {
                // A failure on one constant is logged and skipped, so the remaining constants
                // still reach the map.
                log.info(e.getMessage(), e);
              }
            }
          }
        }
    }
    return enumMap;
  }

  @Override
  public String uploadFile(String fileName, String uploadPath, byte[] byteArr) {
    // Content is checked before the file name, so a call missing both reports the content error.
    if (byteArr == null) {
      throw new InvoicingException("No content for file");
    }
    InputStream inputStream;
    try {
      inputStream = new ByteArrayInputStream(byteArr);
    } catch (Exception e) {
      throw new InvoicingException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Multipart file IO error");
    }
    if (StringUtils.isEmpty(fileName)) {
      throw new InvoicingException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Attachment FileName cannot be null/empty");
    }
    // The path and name are joined with no separator, so uploadPath must end with one: "invoices/"
    // plus "a.pdf" gives "invoices/a.pdf".
    String keyName = uploadPath.concat(fileName);
    URL fileUrl;
    try {
      fileUrl = s3Service.uploadFile(FINANCE_BUCKET, inputStream, keyName);
    } catch (FileNotFoundException e) {
      log.error("Error in uploading invoice: {}", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException(ResponseStatus.INTERNAL_ERROR.getErrorCode(), "S3 Upload Failed");
    }
    // A null URL is treated as a failed upload and gets the same error code and message as a
    // thrown FileNotFoundException.
    if (fileUrl == null) {
      log.error("Failed to get uploaded invoice url from S3");
      throw new InvoicingException(ResponseStatus.INTERNAL_ERROR.getErrorCode(), "S3 Upload Failed");
    }
    return fileUrl.toString();
  }

  @Override
  public S3Object getS3File(String keyName) {
    // Passes through whatever the S3 service returns, without the checks getZippedExport applies;
    // the caller is responsible for closing a returned object.
    return  s3Service.viewDocumentFromS3(FINANCE_BUCKET, keyName);
  }
}
