// Stand-in for the finance library's Row: one data row of a delimited file, by lower-case header.
package com.dortavik.finance.service.document.impl;

import java.util.Map;

public class Row {

  private final Map<String, String> values;

  Row(Map<String, String> values) {
    this.values = values;
  }

  // null when the file has no such column
  public String getColumnValue(String header) {
    return values.get(header.toLowerCase());
  }
}
