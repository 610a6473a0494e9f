/*
 * Status of an entity loan record: not present, submitted, processing, sent or failed.
 */
package com.dortavik.invoicing.enums;

public enum EntityLoanStatus {
  NOT_PRESENT,
  SUBMITTED,
  PROCESSING,
  SENT,
  FAILED
}
