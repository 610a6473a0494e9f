// Stand-in for the finance library's ErrorLogWriter: collects the failed rows of an import as CSV
// lines (row number, error).
package com.dortavik.finance.service.imports;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

public class ErrorLogWriter {

  private final StringWriter out = new StringWriter();
  private final CSVPrinter printer;
  private int count;

  ErrorLogWriter() throws IOException {
    printer = new CSVPrinter(out, CSVFormat.DEFAULT.withHeader("row", "error"));
  }

  void write(int row, String error) {
    try {
      printer.printRecord(row, error);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    count++;
  }

  int getCount() {
    return count;
  }

  @Override
  public String toString() {
    return out.toString();
  }
}
