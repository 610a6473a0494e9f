package com.dortavik.invoicing.enums;

/**
 * CREATED : When Invoice Related Change has been initiated but not yet forwarded for approval
 * READY_FOR_APPROVAL : When Invoice Related Change has been completed and is now pending approval
 */
public enum InvoiceChangeLogStatus {
  CREATED,
  READY_FOR_APPROVAL;
}
