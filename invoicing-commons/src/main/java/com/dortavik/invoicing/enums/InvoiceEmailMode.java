/*
 * Whether an invoice email is sent manually or automatically.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceEmailMode {
  MANUAL,
  AUTO;
}
