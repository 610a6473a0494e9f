/*
 * Whether invoices are generated automatically or manually, with each option's display label
 * returned by getStr.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceGeneration {
  AUTOMATIC("Automatic"),
  MANUAL("Manual");
  private String displayName;

  InvoiceGeneration(String displayName) {
    this.displayName = displayName;
  }

  public String getStr() {
    return displayName;
  }
}
