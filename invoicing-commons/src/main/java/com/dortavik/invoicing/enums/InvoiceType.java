package com.dortavik.invoicing.enums;

/**
 * Invoice or bill of supply; the code is the type part of the invoice number.
 */
public enum InvoiceType {
  INVOICE("I"),
  /**
   * Codes differ in length, so a number part cannot assume one character.
   */
  BILL_OF_SUPPLY("BS");

  private String code;

  InvoiceType(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
