/*
 * Invoicing event kinds; the only one is an invoice task.
 */
package com.dortavik.invoicing.enums;

public enum InvoicingEvent {
  INVOICE_TASK;
}
