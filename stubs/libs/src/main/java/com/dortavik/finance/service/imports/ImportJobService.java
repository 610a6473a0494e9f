// Stand-in for the finance library's ImportJobService: runs a CSV import on the calling thread through
// the handler registered for its type, with the columns of the type's ImportTemplate; failed rows go
// to an error log stored through IS3Service, and an ImportLog is saved for each import.
package com.dortavik.finance.service.imports;

import com.amazonaws.services.s3.model.S3Object;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.entity.mongo.ImportTemplate;
import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.exceptions.FinanceException;
import com.dortavik.finance.repository.mongo.ImportLogRepository;
import com.dortavik.finance.repository.mongo.ImportTemplateRepository;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.service.ImportHandler;
import com.dortavik.finance.service.document.impl.DelimitedFileParser;
import com.dortavik.finance.service.s3.IS3Service;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.csv.CSVFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.StreamUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ImportJobService implements ImportHandlerRegistry {

  private final Map<ImportType, ImportHandler> handlers = new ConcurrentHashMap<>();

  @Autowired
  private ImportTemplateRepository importTemplateRepository;

  @Autowired
  private ImportLogRepository importLogRepository;

  @Autowired
  private MongoTemplate mongoTemplate;

  @Autowired
  private IS3Service s3Service;

  @Value("${finance.aws.bucket:finance}")
  private String bucket;

  @Override
  public void registerHandler(ImportType importType, ImportHandler handler) {
    handlers.put(importType, handler);
  }

  public ImportLog executeImport(MultipartFile file, ImportType importType, String additionalParam) {
    ImportHandler handler = handlers.get(importType);
    if (handler == null) {
      throw new FinanceException("No import handler for " + importType);
    }
    ImportTemplate template = getTemplate(importType);
    ImportLog importLog = new ImportLog();
    importLog.setErrorLogKey("imports/" + importType + "/" + UUID.randomUUID() + "-errors.csv");
    try (InputStream in = file.getInputStream()) {
      ErrorLogWriter errors = new ErrorLogWriter();
      DelimitedFileParser.RowIterator rows = new DelimitedFileParser(in, ',').parse();
      handler.preProcess(rows, errors);
      int count = 0;
      while (rows.hasNext()) {
        count++;
        try {
          handler.handleRow(rows.next(), template, additionalParam);
        } catch (Exception e) {
          errors.write(count, e.getMessage() == null ? e.toString() : e.getMessage());
        }
      }
      handler.postProcess();
      importLog.setTotalRows(count);
      importLog.setFailedRows(errors.getCount());
      s3Service.uploadFile(bucket, new ByteArrayInputStream(errors.toString().getBytes(StandardCharsets.UTF_8)),
          importLog.getErrorLogKey());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    importLog.setImportType(importType);
    importLog.setAdditionalParam(additionalParam);
    importLog.setFileName(file.getOriginalFilename());
    importLog.setCreatedBy(UserContext.current().getUsername());
    importLog.setCreatedAt(System.currentTimeMillis());
    return importLogRepository.save(importLog);
  }

  public ResponseEntity<byte[]> getSample(ImportType importType) throws IOException {
    String header = CSVFormat.DEFAULT.format(getTemplate(importType).getColumns().stream()
        .map(ImportTemplate.ImportColumn::getName).toArray()) + "\r\n";
    return csvFile(importType + "-sample.csv", header.getBytes(StandardCharsets.UTF_8));
  }

  public ResponseEntity<byte[]> getImportLogFile(String key) {
    S3Object s3Object = s3Service.viewDocumentFromS3(bucket, key);
    if (s3Object == null) {
      return ResponseEntity.notFound().build();
    }
    try {
      return csvFile(key.substring(key.lastIndexOf('/') + 1), StreamUtils.copyToByteArray(s3Object.getObjectContent()));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } finally {
      s3Service.close(s3Object);
    }
  }

  // page is 0-based; the answer's pageNumber is 1-based like the service's other pages
  public PaginatedResponse<ImportLog> getImportLogs(List<ImportType> importTypes, String additionalParam,
      Long from, Long to, int page, int size) {
    Criteria criteria = Criteria.where("importType").in(importTypes);
    if (additionalParam != null) {
      criteria.and("additionalParam").is(additionalParam);
    }
    if (from != null || to != null) {
      Criteria createdAt = criteria.and("createdAt");
      if (from != null) {
        createdAt.gte(from);
      }
      if (to != null) {
        createdAt.lte(to);
      }
    }
    Query query = new Query(criteria);
    long count = mongoTemplate.count(query, ImportLog.class);
    List<ImportLog> logs = mongoTemplate.find(
        query.with(PageRequest.of(page, size, Sort.by(Sort.Direction.DESC, "createdAt"))), ImportLog.class);
    return new PaginatedResponse<>(logs, count, page + 1, size);
  }

  private ImportTemplate getTemplate(ImportType importType) {
    ImportTemplate template = importTemplateRepository.findByImportType(importType);
    if (template == null) {
      throw new FinanceException("No import template for " + importType);
    }
    return template;
  }

  private ResponseEntity<byte[]> csvFile(String name, byte[] content) {
    return ResponseEntity.ok().header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + name)
        .contentType(MediaType.parseMediaType("text/csv")).body(content);
  }
}
