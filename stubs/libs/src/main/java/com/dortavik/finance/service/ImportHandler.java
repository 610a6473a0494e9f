// Stand-in for the finance library's ImportHandler: the per-type work of a file import, called by
// ImportJobService before the rows, for each row, and after the rows.
package com.dortavik.finance.service;

import com.dortavik.finance.entity.mongo.ImportTemplate;
import com.dortavik.finance.service.document.impl.DelimitedFileParser;
import com.dortavik.finance.service.document.impl.Row;
import com.dortavik.finance.service.imports.ErrorLogWriter;

public interface ImportHandler {

  default void preProcess(DelimitedFileParser.RowIterator rowIterator, ErrorLogWriter errorLogWriter) {
  }

  void handleRow(Row row, ImportTemplate template, String additionalParam);

  default void postProcess() {
  }
}
