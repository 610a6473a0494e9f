// Stand-in for the finance library's DelimitedFileParser: reads a delimited (CSV) file whose first
// row holds the column headers.
package com.dortavik.finance.service.document.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

public class DelimitedFileParser {

  private final InputStream in;
  private final char delimiter;

  public DelimitedFileParser(InputStream in, char delimiter) {
    this.in = in;
    this.delimiter = delimiter;
  }

  public RowIterator parse() throws IOException {
    return new RowIterator(CSVFormat.DEFAULT.withDelimiter(delimiter).withFirstRecordAsHeader()
        .withIgnoreEmptyLines().withTrim().parse(new InputStreamReader(in, StandardCharsets.UTF_8)));
  }

  public static class RowIterator implements Iterator<Row> {

    private final Iterator<CSVRecord> records;

    RowIterator(CSVParser parser) {
      this.records = parser.iterator();
    }

    @Override
    public boolean hasNext() {
      return records.hasNext();
    }

    @Override
    public Row next() {
      Map<String, String> values = new HashMap<>();
      records.next().toMap().forEach((header, value) -> values.put(header.toLowerCase(), value));
      return new Row(values);
    }
  }
}
