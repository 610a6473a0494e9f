/*
 * How an invoice was created: manually, automatically, or in bulk.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceCreationSource {
  MANUAL,
  AUTO,
  BULK;
}
