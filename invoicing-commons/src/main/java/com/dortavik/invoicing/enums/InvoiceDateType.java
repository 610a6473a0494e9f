/*
 * Invoice date kinds, each naming the invoice property, createdAt or dueDate, that holds that
 * date.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceDateType {

  CREATION_DATE("createdAt"),
  DUE_DATE("dueDate");

  private String propertyName;

  InvoiceDateType(String propertyName) {
    this.propertyName = propertyName;
  }

  public String getPropertyName() {
    return this.propertyName;
  }
}
