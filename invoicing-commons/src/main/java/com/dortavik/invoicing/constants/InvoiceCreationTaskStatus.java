/*
 * Lists the seven states an invoice-creation task can hold, from CREATED to DISCARDED.
 */
package com.dortavik.invoicing.constants;

public enum InvoiceCreationTaskStatus {
  CREATED,
  IN_PROCESS,
  QUEUED,
  RUNNING,
  COMPLETED,
  FAILED,
  DISCARDED
}
