/*
 * Handles rows of the NOTE_DISPATCH_DETAILS import. At startup the handler registers itself with
 * the import registry. For each row, the note id, courier name, awn number and dispatch date are
 * checked against the template's required flags, the date is parsed, and the note is dispatched
 * through NoteService. Columns are read by the fixed header names in the constants below, so the
 * template's column names must match them exactly.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ResponseStatus;
import com.dortavik.cms.exceptions.CMSException;
import com.dortavik.finance.entity.mongo.ImportTemplate;
import com.dortavik.finance.enums.ImportType;
import com.dortavik.finance.service.ImportHandler;
import com.dortavik.finance.service.document.impl.DelimitedFileParser;
import com.dortavik.finance.service.document.impl.Row;
import com.dortavik.finance.service.imports.ErrorLogWriter;
import com.dortavik.finance.service.imports.ImportHandlerRegistry;
import com.dortavik.finance.utils.StringUtils;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.NoteService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("noteDispatchImportHandler")
public class NoteDispatchImportHandler implements ImportHandler {

  private static final Logger log = LoggerFactory.getLogger(NoteDispatchImportHandler.class);
  @Autowired
  private ApplicationContext applicationContext;
  @Autowired
  private ImportHandlerRegistry importJobService;
  @Autowired
  private NoteService noteService;
  /**
   * These names are looked up both in the row and in the template's column map, so each must also
   * exist as a column name in the template.
   */
  private static final String noteId = "note id";
  private static final String courierName = "courier name";
  private static final String awnNumber = "awn number";
  private static final String dispatchDate = "dispatch date";

  @PostConstruct
  public void init() {
    importJobService.registerHandler(ImportType.NOTE_DISPATCH_DETAILS,
        (ImportHandler) applicationContext.getBean("noteDispatchImportHandler"));
  }

  @Override
  @Transactional
  public void handleRow(Row row, ImportTemplate template, String additionalParam) {
    // Keyed by column name; if two template columns share a name, Collectors.toMap throws
    // IllegalStateException.
    Map<String, ImportTemplate.ImportColumn> importColumnsMap = template.getColumns().stream()
        .collect(Collectors.toMap(ImportTemplate.ImportColumn::getName, Function.identity()));
    // Runs before the date parse, so a missing required value is reported as a bad request. An
    // empty date that the template marks optional passes here but then fails the parse below.
    validateRequiredColumns(row, importColumnsMap);
    Date date;
    try {
      // SimpleDateFormat is not thread-safe, so a new one is built per row. The parse is strict,
      // so "13/01/2024" is rejected instead of rolling over into the next year.
      SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
      formatter.setLenient(false);
      // Example: "02/29/2023" is rejected as well, since 2023 has no 29 February.
      date = formatter.parse(row.getColumnValue(dispatchDate));
    } catch (ParseException e) {
      // The message carries the note id so the failing row can be found in the import.
      throw new InvoicingException("Error in parsing date for note: " + row.getColumnValue(noteId));
    }
    DispatchDetailsDTO dispatchDetailsDTO = DispatchDetailsDTO.builder()
        .courierName(row.getColumnValue(courierName))
        .courierAwnNumber(row.getColumnValue(awnNumber))
        .dispatchDate(date.getTime())
        .build();
    noteService.dispatch(row.getColumnValue(noteId), dispatchDetailsDTO);
  }

  public void preProcess(DelimitedFileParser.RowIterator rowIterator,
      ErrorLogWriter errorLogWriter) {

  }

  public void postProcess() {

  }

  /**
   * A field is rejected only when its value is blank and the template flags that column as
   * required. The checks run in a fixed order and throw on the first failure, so only one missing
   * field is reported per row.
   */
  private void validateRequiredColumns(Row row, Map<String, ImportTemplate.ImportColumn> importColumnsMap) {
    if (com.dortavik.finance.utils.StringUtils.isBlank(row.getColumnValue(noteId)) && importColumnsMap
        .get(noteId)
        .isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + noteId + "]");
    }
    if (com.dortavik.finance.utils.StringUtils.isBlank(row.getColumnValue(courierName))
        && importColumnsMap
        .get(courierName).isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + courierName + "]");
    }
    if (com.dortavik.finance.utils.StringUtils.isBlank(row.getColumnValue(awnNumber)) && importColumnsMap
        .get(awnNumber)
        .isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + awnNumber + "]");
    }
    if (com.dortavik.finance.utils.StringUtils.isBlank(row.getColumnValue(dispatchDate)) && importColumnsMap
        .get(dispatchDate)
        .isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + dispatchDate + "]");
    }
  }
}
