/*
 * Invoice template kinds: normal or unit invoice.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceTemplateCategory {
  NORMAL, UNIT_INVOICE;
}
