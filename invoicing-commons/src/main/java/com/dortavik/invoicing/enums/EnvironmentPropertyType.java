/*
 * Keys for environment settings: six thread-pool configurations, one per named job kind, and one
 * BF MIS request configuration.
 */
package com.dortavik.invoicing.enums;

public enum EnvironmentPropertyType {
  NOTE_PDF_THREADPOOL_CONFIG,
  TRIPS_BULK_INVOICE_THREADPOOL_CONFIG,
  CONSIGNMENTS_BULK_INVOICE_THREADPOOL_CONFIG,
  EMAIL_THREADPOOL_CONFIG,
  ANNEXURE_ACCUMULATION_THREADPOOL_CONFIG,
  DEFAULT_THREADPOOL_CONFIG,
  BF_MIS_REQUEST_CONFIG,
}
