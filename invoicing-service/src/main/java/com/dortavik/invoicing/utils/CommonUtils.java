/*
 * Shared static helpers for the invoicing service. They cover reflective bean copying, set and
 * list arithmetic, S3 key naming, zipping S3 objects, CSV export and parsing, PDF merging,
 * Hibernate Criteria filters, Guava caches, enum conversions and row-by-row bulk import. Most
 * methods are independent and keep no state. The S3 key builders reuse the file-name builders, so
 * every invoice, annexure and note file for one invoice sits under the same invoice-number folder.
 * The three CSV writers share one pattern: write to a temporary file, read it back into bytes,
 * then delete it.
 */
package com.dortavik.invoicing.utils;

import com.amazonaws.services.s3.model.S3Object;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;
import com.google.common.io.ByteStreams;
import com.ibm.icu.text.DecimalFormat;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.entity.mongo.ImportTemplate;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.service.ImportHandler;
import com.dortavik.finance.service.document.impl.DelimitedFileParser;
import com.dortavik.finance.service.document.impl.Row;
import com.dortavik.finance.utils.EncryptionUtils;
import com.dortavik.invoicing.constants.BusinessCode;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.exceptions.InvoicingException;

import java.beans.PropertyDescriptor;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
public class CommonUtils {

  private static final String NEW_LINE_SEPARATOR = "\n";

  /**
   * ICU DecimalFormat with Indian-style grouping: three digits, then groups of two. For example,
   * 1234567.5 formats as "12,34,567.50".
   */
  public static final DecimalFormat df = new DecimalFormat("#,##,##,##0.00");

  /**
   * Update fields of oldObject from newObject (type=t) which are not null.
   *
   * @param oldObject The object whose fields are to be updated
   * @param newObject The object from which the non-null fields are copied
   * @param clazz     Type
   * @param <T>       Class Type
   */
  public static <T> void deltaUpdate(T oldObject, T newObject, Class<T> clazz) {
    // Only fields declared on clazz itself are visited; inherited fields are not. Each field needs
    // a matching getter and setter for PropertyDescriptor, and any failure is logged for that
    // field only while the loop continues.
    Field[] fields = clazz.getDeclaredFields();

    for (Field field : fields) {
      try {
        // serialVersionUID is excluded because it has no bean accessors, so PropertyDescriptor
        // would fail on it.
        if (!field.getName().equals("serialVersionUID")) {
          PropertyDescriptor propertyDescriptor = new PropertyDescriptor(field.getName(), clazz);
          Object value = propertyDescriptor.getReadMethod().invoke(newObject);
          // Null values in newObject are skipped, so they never clear existing values in
          // oldObject.
          if (null != value) {
            propertyDescriptor.getWriteMethod().invoke(oldObject, value);
          }
        }
      } catch (Throwable t) {
        log.error("Field {} not updated", field.getName(), t);
      }
    }
  }

  /**
   * Copy every field of newObject (type=t) into oldObject, null values included. The skip fields are left unchanged in oldObject
   *
   * @param oldObject  The object whose fields are to be updated
   * @param newObject  The object from which the fields are copied
   * @param clazz      Type
   * @param skipFields Names of the fields that are not copied
   * @param <T>        Class Type
   */
  public static <T> void update(T oldObject, T newObject, Class<T> clazz, List<String> skipFields) {
    Field[] fields = clazz.getDeclaredFields();

    for (Field field : fields) {
      try {
        // A null or empty skip list means every declared field is copied, including nulls that
        // overwrite oldObject's values.
        if (CollectionUtils.isEmpty(skipFields) || !skipFields.contains(field.getName())) {
          PropertyDescriptor propertyDescriptor = new PropertyDescriptor(field.getName(), clazz);
          Object value = propertyDescriptor.getReadMethod().invoke(newObject);
          propertyDescriptor.getWriteMethod().invoke(oldObject, value);
        }
      } catch (Throwable t) {
        log.error("Field {} not updated", field.getName(), t);
      }
    }
  }

  /**
   * Returns a new list, so first is never modified. removeAll drops every occurrence of each
   * element in second. A null first gives null, and a null or empty second gives a plain copy.
   */
  public static <T> List<T> minus(List<T> first, List<T> second) {
    if (null != first) {
      List<T> result = new ArrayList<>(first);
      if (!CollectionUtils.isEmpty(second)) {
        result.removeAll(second);
      }
      return result;
    }
    return null;
  }

  public static <T> Set<T> minus(Set<T> first, Set<T> second) {
    if (null != first) {
      Set<T> result = new HashSet<>(first);
      if (!CollectionUtils.isEmpty(second)) {
        result.removeAll(second);
      }
      return result;
    }
    return null;
  }

  /**
   * An empty or null second yields an empty set, not a copy of first. A null first yields null.
   */
  public static <T> Set<T> intersection(Set<T> first, Set<T> second) {
    if (null != first) {
      Set<T> result = new HashSet<>(first);
      if (!CollectionUtils.isEmpty(second)) {
        result.retainAll(second);
        return result;
      }
      else return new HashSet<>();
    }
    return null;
  }

  /**
   * Both arguments must be non-null, because the HashSet constructor and addAll are called on them
   * directly.
   */
  public static <T> Set<T> union(Set<T> first, Set<T> second) {
    Set<T> result = new HashSet<>(first);
    result.addAll(second);
    return result;
  }

  public static String cronExpressionFromJodaDateTime(DateTime dateTime) {
    // The instant is shifted to the fixed UTC+05:30 offset before its fields are read. For
    // example, 09:30 UTC becomes 15:00, giving minute 0 and hour 15.
    DateTime istDateTime = dateTime.withZone(DateTimeZone.forOffsetHoursMinutes(5, 30));
    // Fields in order are seconds (always 0), minute, hour, day of month, month, "?" for day of
    // week, and year. This pins the schedule to one firing time.
    return String.format("0 %d %d %d %d ? %d",
        istDateTime.getMinuteOfHour(),
        istDateTime.getHourOfDay(),
        istDateTime.getDayOfMonth(),
        istDateTime.getMonthOfYear(),
        istDateTime.getYear());
  }

  public static <K, V> Cache<K, V> buildTimeBasedCache(TimeUnit timeUnit, int expiryDuration,
                                                      int cacheSize) {
    // Guava cache: entries expire a fixed time after they are written, and the oldest-used entries
    // are evicted once cacheSize is exceeded.
    return CacheBuilder.newBuilder().concurrencyLevel(4).maximumSize(cacheSize)
        .expireAfterWrite(expiryDuration, timeUnit).build();
  }

  public static boolean checkIfEmpty(Cache cacheMap, Object defaultKey) {
    // Returns true when the default key is absent or when the cache holds exactly one entry. In
    // other words, a cache holding only the default entry also counts as empty.
    return cacheMap.getIfPresent(defaultKey) == null || cacheMap.size() == 1;
  }

  public static String generateRandomTaskId() {
    return RandomStringUtils.randomAlphanumeric(10);
  }

  public static Map<String, String> dispatchHelper(ImportHandler importHandler, ImportTemplate importTemplate,
      MultipartFile file) {
    Map<String, String> failureDetails = Maps.newHashMap();
    // Counts every iteration, including skipped null rows, so the numbers in failure keys match
    // positions in the parsed stream starting at 1.
    int rowNumber = 1;
    try (InputStream is = file.getInputStream()) {
      DelimitedFileParser.RowIterator iterator = new DelimitedFileParser(is, ',').parse();
      while(iterator.hasNext()) {
        // The per-row try lets one bad row be recorded and the import continue with the next row.
        try {
          Row row = iterator.next();
          if (row == null) continue;
          // Each row goes straight to the handler with the template; the third argument is passed
          // as null.
          importHandler.handleRow(row, importTemplate, null);
        } catch (Exception e) {
          log.error("Failure to dispatch {} , error {}", rowNumber, ExceptionUtils.getFullStackTrace(e));
          failureDetails.put("Row : "+rowNumber, ExceptionUtils.getFullStackTrace(e));
        }
        rowNumber++;
      }
    } catch (IOException ex) {
      // A read failure is only logged; the caller gets whatever failures were collected before it,
      // possibly an empty map.
      log.error("Error in reading file for bulk dispatch, error : {}", ExceptionUtils.getFullStackTrace(ex));
    }
    return failureDetails;
  }


  public static void populateActionLogs(List<InvoiceDTO> invoiceDTOS, Map<String, List<EntityActionLedgerDTO>> invoiceNumToActions) {
    invoiceDTOS.forEach(dto -> {
      // Actions are looked up by invoice number. Every DTO is expected to have an entry in the
      // map.
      List<EntityActionLedgerDTO> actions = invoiceNumToActions.get(dto.getInvoiceNumber());
      Map<String, EntityActionLedgerDTO> statusToAction = new HashMap<>();
      actions.forEach(action -> {
        // Keyed by the target state code, so if two actions lead to the same state, the later one
        // in the list wins.
        statusToAction.put(action.getToStateCode(), action);
      });
      dto.setStatusToAction(statusToAction);
    });
  }

  public static void setUserContext(String username, String email) {
    // Mutates the shared UserContext instance returned by current() rather than creating a new
    // one.
    UserContext userContext = UserContext.current();
    userContext.setUsername(username);
    userContext.setEmail(email);
  }

  public static String getInvoiceS3FileName(Invoice invoice) {
    // Builds a name such as client "C1" and invoice "INV9" giving "C1-INVOICE-INV9.pdf".
    return new StringBuilder().append(invoice.getClientCode()).append("-")
        .append("INVOICE-")
        .append(invoice.getInvoiceNumber()).append(".pdf").toString();
  }

  public static String getAnnexureS3FileName(Invoice invoice) {
    return new StringBuilder().append(invoice.getClientCode()).append("-")
            .append("ANNEXURE-")
            .append(invoice.getInvoiceNumber()).append(".csv")
            .toString();
  }

  public static String getAnnexurePdfS3FileName(Invoice invoice) {
    return new StringBuilder().append(invoice.getClientCode()).append("-")
        .append("ANNEXURE-")
        .append(invoice.getInvoiceNumber()).append(".pdf")
        .toString();
  }


  public static String getNoteS3FileName(Note note) {
    return new StringBuilder().append(note.getClientCode()).append("-")
        .append("NOTE-")
        .append(note.getNoteNumber()).append(".pdf").toString();
  }

  public static String getS3Key(Invoice invoice) {
    String filename = getInvoiceS3FileName(invoice);
    // With the same values, the key becomes "invoicing/INV9/C1-INVOICE-INV9.pdf".
    String uploadPath = String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    return uploadPath.concat(filename);
  }

  public static String getAnnexureS3Key(Invoice invoice) {
    String filename = getAnnexureS3FileName(invoice);
    String uploadPath = String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    return uploadPath.concat(filename);
  }

  public static String getAnnexurePdfS3Key(Invoice invoice) {
    String filename = getAnnexurePdfS3FileName(invoice);
    String uploadPath = String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    return uploadPath.concat(filename);
  }

  public static String getS3Key(Note note) {
    String filename = getNoteS3FileName(note);
    // Notes are foldered under their parent invoice's number, not their own, so they sit next to
    // that invoice's files.
    String uploadPath = String.format("%s/%s/", "invoicing", note.getInvoice().getInvoiceNumber());
    return uploadPath.concat(filename);
  }

  public static String getCurrentTime(){
    DateTimeFormatter formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH-mm-ss")
        .withZone(DateTimeZone.forID("Asia/Kolkata"));
    // The result is current wall-clock time at +05:30, with hyphens instead of colons in the time
    // part.
    return formatter.print(DateTime.now().withZone(DateTimeZone.forOffsetHoursMinutes(5, 30)));
  }

  /**
   * Builds the whole archive in memory. Entries are written in the map's key iteration order, each
   * with its ZipEntry metadata as given.
   */
  public static byte[] zipS3Files(Map<ZipEntry, S3Object> fileDetails) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
    ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
    for (ZipEntry zipEntry : fileDetails.keySet()) {
      // Each S3 object is closed once its content is copied, which releases its connection.
      try (S3Object content = fileDetails.get(zipEntry)) {
        zipOutputStream.putNextEntry(zipEntry);
        ByteStreams.copy(content.getObjectContent(), zipOutputStream);
        zipOutputStream.closeEntry();
      } catch (Exception e) {
        log.error("Error in zipping file: {}", ExceptionUtils.getFullStackTrace(e));
        // On the first failure, every remaining S3 object is closed quietly before the error is
        // rethrown, so no connections stay open.
        fileDetails.values().forEach(IOUtils::closeQuietly);
        throw new InvoicingException("Error in zipping file " + zipEntry.getName(), e);
      }
    }
    try {
      // Closing the zip stream writes the archive's central directory and flushes the buffer. It
      // must happen before toByteArray, or the returned bytes are not a complete zip.
      zipOutputStream.close();
    } catch (IOException e) {
      log.error("Error in producing zip file: {} ", ExceptionUtils.getFullStackTrace(e));
    }
    IOUtils.closeQuietly(bufferedOutputStream);
    IOUtils.closeQuietly(byteArrayOutputStream);
    return byteArrayOutputStream.toByteArray();
  }

  /**
   * Get CSV from POJOs
   */
  public static <T> byte[] getCsvFromPojos(List<T> listOfPojos, Object[] headers) throws IOException {
    FileWriter fileWriter = null;
    CSVPrinter csvFilePrinter = null;

    //Create the CSVFormat object with "\n" as a record delimiter
    CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator(NEW_LINE_SEPARATOR);
    // Every call writes to its own temporary file, so calls running at the same time never share
    // one.
    File outputFile = File.createTempFile("temp", ".csv");
    try {
      fileWriter = new FileWriter(outputFile);
      csvFilePrinter = new CSVPrinter(fileWriter, csvFileFormat);
      if(ArrayUtils.isNotEmpty(headers))
        csvFilePrinter.printRecord(headers);
      for (T pojo : listOfPojos) {
        // Each POJO is passed to printRecord as a single value, so it is written as one cell. The
        // println that follows ends a second record.
        csvFilePrinter.printRecord(pojo);
        csvFilePrinter.println();
      }
      log.info("CSV Export file was created successfully.");
    } catch (Exception e) {
      log.error("Error occured in generating CSV export, {}", ExceptionUtils.getFullStackTrace(e));
    } finally {
      try {
        fileWriter.flush();
        fileWriter.close();
        csvFilePrinter.close();
      } catch (IOException e) {
        log.error("Error while flushing/closing , {}", ExceptionUtils.getFullStackTrace(e));
      }
    }
    // Reads the finished file back into memory; the finally block deletes the temp file even if
    // reading fails.
    try (InputStream targetStream = FileUtils.openInputStream(outputFile)) {
      return IOUtils.toByteArray(targetStream);
    } finally {
      outputFile.delete();
    }
  }

  public static <T> byte[] getCsv(List<List<String>> values, Object[] headers) throws IOException {
    FileWriter fileWriter = null;
    CSVPrinter csvFilePrinter = null;

    //Create the CSVFormat object with "\n" as a record delimiter
    CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator(NEW_LINE_SEPARATOR);
    File outputFile = File.createTempFile("temp", ".csv");
    try {
      fileWriter = new FileWriter(outputFile);
      csvFilePrinter = new CSVPrinter(fileWriter, csvFileFormat);
      if(ArrayUtils.isNotEmpty(headers))
        csvFilePrinter.printRecord(headers);
      for (List<String> value : values) {
        // Each inner list becomes one CSV row with one cell per string, quoted by CSVPrinter where
        // needed.
        csvFilePrinter.printRecord(value);
      }
      log.info("CSV Export file was created successfully.");
    } catch (Exception e) {
      log.error("Error occured in generating CSV export, {}", ExceptionUtils.getFullStackTrace(e));
    } finally {
      try {
        fileWriter.flush();
        fileWriter.close();
        csvFilePrinter.close();
      } catch (IOException e) {
        log.error("Error while flushing/closing , {}", ExceptionUtils.getFullStackTrace(e));
      }
    }
    try (InputStream targetStream = FileUtils.openInputStream(outputFile)) {
      return IOUtils.toByteArray(targetStream);
    } finally {
      outputFile.delete();
    }
  }

  public static <T> byte[] getCsvFromMap(Map<String, String> values, Object[] headers) throws IOException {
    FileWriter fileWriter = null;
    CSVPrinter csvFilePrinter = null;

    //Create the CSVFormat object with "\n" as a record delimiter
    CSVFormat csvFileFormat = CSVFormat.DEFAULT.withRecordSeparator(NEW_LINE_SEPARATOR);
    File outputFile = File.createTempFile("temp", ".csv");
    try {
      fileWriter = new FileWriter(outputFile);
      csvFilePrinter = new CSVPrinter(fileWriter, csvFileFormat);
      if(ArrayUtils.isNotEmpty(headers))
        csvFilePrinter.printRecord(headers);
      for (Map.Entry<String, String> entry: values.entrySet()) {
        // Each map entry becomes a two-column row of key then value, in the map's iteration order.
        csvFilePrinter.printRecord(entry.getKey(),entry.getValue());
      }
      log.info("CSV Export file was created successfully.");
    } catch (Exception e) {
      log.error("Error occured in generating CSV export, {}", ExceptionUtils.getFullStackTrace(e));
    } finally {
      try {
        fileWriter.flush();
        fileWriter.close();
        csvFilePrinter.close();
      } catch (IOException e) {
        log.error("Error while flushing/closing , {}", ExceptionUtils.getFullStackTrace(e));
      }
    }
    try (InputStream targetStream = FileUtils.openInputStream(outputFile)) {
      return IOUtils.toByteArray(targetStream);
    } finally {
      outputFile.delete();
    }
  }

  public static String encryptUrl(String url) throws Exception {
    // Hex-encodes the URL through EncryptionUtils, using a fixed key constant.
    return EncryptionUtils.hexEncode(url, "<exposed-url-key>");
  }

  /**
   * The bounds are epoch milliseconds compared against the createdAt property. With both bounds,
   * Hibernate's between is inclusive at both ends.
   */
  public static void applyDateFilter(Long fromDate, Long toDate, Criteria criteria) {
    if (fromDate != null && toDate != null) {
      Date start = new Date(fromDate);
      Date end = new Date(toDate);
      criteria.add(Restrictions.between("createdAt", start, end));
    } else if (fromDate != null) {
      // A single bound uses a strict comparison, so a row created exactly at that instant is
      // excluded. When both bounds are null, no restriction is added.
      criteria.add(Restrictions.gt("createdAt", new Date(fromDate)));
    } else if (toDate != null) {
      criteria.add(Restrictions.lt("createdAt", new Date(toDate)));
    }
  }

  public static byte[] stitchPdf(byte[] existing, byte[] toAppend) {
    PDFMergerUtility ut = new PDFMergerUtility();
    try {
      try(ByteArrayOutputStream bos = new ByteArrayOutputStream();
          ByteArrayInputStream bisExisting = new ByteArrayInputStream(existing);
          ByteArrayInputStream bisToAppend = new ByteArrayInputStream(toAppend)) {
        ut.addSource(bisExisting);
        ut.addSource(bisToAppend);
        ut.setDestinationStream(bos);
        // Merges entirely in heap memory. The pages of toAppend follow those of existing in the
        // output.
        ut.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());

        byte[] stichedByteArr = bos.toByteArray();
        return stichedByteArr;
      }
    } catch (IOException e) {
      log.error("Error in stitching pdf documents. Error - {}", e);
      // Any IOException from reading or merging is rethrown as InvoicingException without its
      // cause.
      throw new InvoicingException("Error in stitching pdf documents.");
    }
  }

  public static void addRestrictionIfNotNull(Criteria criteria, String propertyName, Object value) {
    if (value != null) {
      criteria.add(Restrictions.eq(propertyName, value));
    }
  }

  public static void addInRestrictionIfNotNull(Criteria criteria, String propertyName, Collection value) {
    // Empty collections are skipped as well as null ones, so no IN clause with an empty list is
    // ever added.
    if(org.apache.commons.collections.CollectionUtils.isNotEmpty(value)) {
      criteria.add(Restrictions.in(propertyName, value));
    }
  }

  public static BusinessCode getBusinessCode(BusinessContext businessContext) {
    try {
      // Matches by the enum constant's name. A missing constant or a null context both end in the
      // InvoicingException below.
      return BusinessCode.valueOf(businessContext.toString());
    } catch (Exception e) {
      log.error("No business code found for the current user's business context: {}", UserContext.current().getBusinessContext());
      throw new InvoicingException(
          "No business code found for the current user's business context: " + UserContext.current().getBusinessContext());
    }
  }

  public static String getStateNameFromAddress(String address) {
    try {
      // Takes the text after the last comma and trims it. For example, "12 Main Rd, Pune,
      // Maharashtra" gives "Maharashtra". An address with no comma is returned whole. A null
      // address is caught and yields "".
      return address.substring(address.lastIndexOf(',') + 1).trim();
    } catch (Exception e) {
      log.error("Exception while fetching state from address, for given address: {}, Exception: {}", address, ExceptionUtils.getStackTrace(e));
      return "";
    }
  }

  public static List<List<String>> breakCsvIntoListOfLists(String csv) {
    // The input is trimmed first, so leading and trailing blank lines do not become rows.
    List<String> rows = Arrays.asList(csv.trim().split(NEW_LINE_SEPARATOR));
    List<List<String>> cells = new ArrayList<>();
    for (String row : rows) {
      // Splits only on commas followed by an even number of quotes, that is, commas outside quoted
      // cells. The -1 limit keeps trailing empty cells. For example, a,"b,c", gives [a, "b,c",
      // empty].
      String [] strings = row.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
      List<String> rowList = new ArrayList<>();
      for(String string : strings){
        // Strips one surrounding quote from each end of a cell; doubled quotes inside a cell are
        // left unchanged.
        rowList.add(string.replaceAll("^\"|\"$", ""));
      }
      cells.add(rowList);
    }
    return cells;
  }

  public static ServiceType businessContextIntoServiceType(BusinessContext businessContext) {
    try {
      // Relies on ServiceType and BusinessContext sharing constant names. This holds in both
      // directions, as serviceTypeIntoBusinessContext shows.
      return ServiceType.valueOf(businessContext.name());
    } catch (Exception e) {
      log.error("No ServiceType found for the current user's business context: {}", businessContext);
      throw new InvoicingException(
          "No service type found for the current user's business context: " + businessContext);
    }
  }

  public static ServiceType getServiceType(String serviceType) {
    try {
      return ServiceType.valueOf(serviceType);
    } catch (Exception e) {
      log.error("No ServiceType found for the string: {}", serviceType);
      throw new InvoicingException(
          "No service type found for string: " + serviceType);
    }
  }

  public static BusinessContext serviceTypeIntoBusinessContext(ServiceType serviceType) {
    try {
      return BusinessContext.valueOf(serviceType.name());
    } catch (Exception e) {
      log.error("No BusinessContext found for the given service Type: {}", serviceType);
      throw new InvoicingException(
          "No BusinessContext found for the given service Type: " + serviceType);
    }
  }

  public static String getFileNameFromS3Url(String s3Url) {
    int fileNameStartIndex = s3Url.lastIndexOf("/");
    int fileNameEndIndex = s3Url.lastIndexOf(".");
    // Takes the text between the last slash and the last dot. For example, ".../files/report.pdf"
    // gives "report.pdf". The URL must have a dot after its last slash, otherwise substring
    // throws.
    return s3Url.substring(fileNameStartIndex + 1, fileNameEndIndex).trim() + "." + getFileExtensionFromS3Url(s3Url);
  }

  public static String getFileExtensionFromS3Url(String s3Url) {
    int fileNameEndIndex = s3Url.lastIndexOf(".");
    return s3Url.substring(fileNameEndIndex + 1, s3Url.length()).trim();
  }

  public static String getAttachmentS3Key(String s3Url, String invoiceNumber) {
    String uploadPath = String.format("%s/%s/", "invoicing", invoiceNumber);
    // Attachments go into the same invoicing/invoice-number folder as the invoice PDFs, keeping
    // their original file name.
    return uploadPath.concat(getFileNameFromS3Url(s3Url));
  }

  public static String sanitizeFileName(String actualFileName) {
    // Keeps only ASCII letters, digits and dots. For example, "My Invoice (1).pdf" becomes
    // "MyInvoice1.pdf".
    return actualFileName.replaceAll("[^a-zA-Z0-9.]", "").replaceAll(" ", "");
  }

  public static <T> List<List<T>> convertListToChunkedList(List<T> list, final int chunkSize) {
    List<List<T>> parts = new ArrayList<>();
    int N = list.size();
    // Steps through the list in chunkSize strides. The last chunk holds the remainder; for
    // example, size 5 with chunk 2 gives sizes 2, 2 and 1.
    for (int i = 0; i < N; i += chunkSize) {
      // Each chunk is copied into its own ArrayList, so it does not depend on the source list
      // after this returns.
      parts.add(new ArrayList<T>(list.subList(i, Math.min(N, i + chunkSize))));
    }
    return parts;
  }
}
