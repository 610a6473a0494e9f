/*
 * Invoice email states: queued, success, bounce notified, failed or unknown.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceEmailStatus {
  QUEUED, SUCCESS, BOUNCE_NOTIFIED, FAILED, UNKNOWN;
}
