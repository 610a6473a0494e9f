/*
 * Imports invoice dispatch details from rows of a delimited file. At startup the handler registers
 * itself for INVOICE_DISPATCH_DETAILS. For each row, handleRow checks the required columns, parses
 * the dispatch date and passes courier name, awn and date to InvoiceService.dispatch. Invoices
 * that dispatch accepts are added to DispatchedInvoices.current(). The pre- and post-processing
 * hooks do nothing.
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
import com.dortavik.invoicing.pojo.DispatchedInvoices;
import com.dortavik.invoicing.service.InvoiceService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("invoiceDispatchImportHandler")
@Slf4j
public class InvoiceDispatchImportHandler implements ImportHandler {

  @Autowired
  private ApplicationContext applicationContext;
  /**
   * Despite its name, this holds the registry that maps import types to handlers.
   */
  @Autowired
  private ImportHandlerRegistry importJobService;
  @Autowired
  private InvoiceService invoiceService;

  /**
   * These keys are used both to read row values and to look up template columns by name, so a
   * template column stored under a different name is not found.
   */
  private static final String invoiceId = "invoice id";
  private static final String courierName = "courier name";
  private static final String awnNumber = "awn";
  private static final String dispatchDate = "dispatch date (dd/mm/yyyy)";

  @PostConstruct
  public void init() {
    // Looks itself up by bean name instead of passing this, so the registry holds the
    // Spring-managed instance and handleRow runs through its @Transactional proxy.
    importJobService.registerHandler(ImportType.INVOICE_DISPATCH_DETAILS,
        (ImportHandler) applicationContext.getBean("invoiceDispatchImportHandler"));
  }

  @Override
  @Transactional
  public void handleRow(Row row, ImportTemplate template, String additionalParam) {
    // Rebuilt from the template on every row; Collectors.toMap throws IllegalStateException if two
    // template columns share a name.
    Map<String, ImportTemplate.ImportColumn> importColumnsMap = template.getColumns().stream()
        .collect(Collectors
            .toMap(ImportTemplate.ImportColumn::getName, Function.identity()));

    // Runs before any parsing, so a blank required value fails the row with a BAD_REQUEST
    // CMSException.
    validateRequiredColumns(row , importColumnsMap);
    Date date;

    try {
      // A new formatter is built per row, since SimpleDateFormat is not thread-safe. Parsing is
      // strict, so for example 32/01/2020 is rejected instead of rolling over to 01/02/2020.
      DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
      formatter.setLenient(false);
      date = formatter.parse(row.getColumnValue(dispatchDate));
    } catch (ParseException e) {
      // A parse failure is reported with the row's invoice id, not the rejected date text.
      throw new InvoicingException("Error in parsing date for invoice: " + row.getColumnValue(invoiceId));
    }

    // The date is stored as epoch milliseconds for midnight of that day in the JVM's default time
    // zone, the zone SimpleDateFormat uses unless told otherwise.
    DispatchDetailsDTO dispatchDetailsDTO = DispatchDetailsDTO.builder()
        .courierName(row.getColumnValue(courierName))
        .courierAwnNumber(row.getColumnValue(awnNumber))
        .dispatchDate(date.getTime()).build();

    String invoiceNumberForDispatch = row.getColumnValue(invoiceId);

    // Only a true result from dispatch records the invoice; a false result leaves the row with no
    // record and no error.
    if (invoiceService.dispatch(invoiceNumberForDispatch, dispatchDetailsDTO)) {
      DispatchedInvoices.current().add(invoiceNumberForDispatch, dispatchDetailsDTO);
    }
  }

  /**
   * No work is done before or after the rows, so each row is handled on its own.
   */
  public void preProcess(DelimitedFileParser.RowIterator rowIterator,
      ErrorLogWriter errorLogWriter) {
  }

  public void postProcess() {
  }


  /**
   * Checks the four columns in a fixed order and throws on the first blank value whose template
   * column is marked required; a blank optional value passes. Because of &&, the template is
   * consulted only when the value is blank.
   */
  private void validateRequiredColumns(Row row,
      Map<String, ImportTemplate.ImportColumn> importColumnsMap) {
    if (StringUtils.isBlank(row.getColumnValue(invoiceId)) &&
        importColumnsMap.get(invoiceId).isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + invoiceId + "]");
    }
    if (StringUtils.isBlank(row.getColumnValue(courierName)) &&
        importColumnsMap.get(courierName).isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + courierName + "]");
    }

    if (StringUtils.isBlank(row.getColumnValue(awnNumber)) &&
        importColumnsMap.get(awnNumber).isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + awnNumber + "]");
    }
    if (StringUtils.isBlank(row.getColumnValue(dispatchDate)) &&
        importColumnsMap.get(dispatchDate).isRequired()) {
      throw new CMSException(ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Missing required field [" + dispatchDate + "]");
    }

  }
}
