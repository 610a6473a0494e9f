/*
 * The six coarse delivery statuses that internal statuses map onto.
 */
package com.dortavik.invoicing.enums;

public enum ElectronicProofOfDeliveryStatus {

  OUTSET,
  OPEN,
  PENDING_RECEIVER,
  PENDING_COURIER,
  PENDING_PDF_GENERATION,
  CLOSED
}
