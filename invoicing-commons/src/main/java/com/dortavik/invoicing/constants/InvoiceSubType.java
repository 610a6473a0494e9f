/*
 * Lists invoice subtypes. get converts a CnoteType by matching names: it throws
 * IllegalArgumentException if no constant has that name, and NullPointerException if the argument
 * is null.
 */
package com.dortavik.invoicing.constants;

import com.dortavik.zoom.billing.enums.CnoteType;

public enum InvoiceSubType {
  NORMAL,
  NORMAL_TO_PAY,
  RETAIL
  ;

  public static InvoiceSubType get(CnoteType cnoteType) {
    return InvoiceSubType.valueOf(cnoteType.name());
  }
}
