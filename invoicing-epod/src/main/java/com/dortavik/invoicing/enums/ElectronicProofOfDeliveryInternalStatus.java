/*
 * Refines the coarse delivery status into finer internal steps, each reporting the coarser status
 * it belongs to through getParentStatus.
 */
package com.dortavik.invoicing.enums;

public enum ElectronicProofOfDeliveryInternalStatus {
  OUTSET(ElectronicProofOfDeliveryStatus.OUTSET),
  OPEN(ElectronicProofOfDeliveryStatus.OPEN),
  /**
   * A pending re-trigger still reports OPEN, so the coarse status does not show this step.
   */
  PENDING_RE_TRIGGER_NOTIFICATION(ElectronicProofOfDeliveryStatus.OPEN),
  PENDING_RECEIVER(ElectronicProofOfDeliveryStatus.PENDING_RECEIVER),
  /**
   * A duplicate receiver request reports PENDING_COURIER, not PENDING_RECEIVER.
   */
  PENDING_RECEIVER_DUPLICATE_REQUEST(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
  PENDING_COURIER(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
  PENDING_PDF_GENERATION(ElectronicProofOfDeliveryStatus.PENDING_PDF_GENERATION),
  CLOSED(ElectronicProofOfDeliveryStatus.CLOSED),
  ;

  private final ElectronicProofOfDeliveryStatus parentStatus;

  ElectronicProofOfDeliveryInternalStatus(ElectronicProofOfDeliveryStatus parentStatus) {
    this.parentStatus = parentStatus;
  }

  public ElectronicProofOfDeliveryStatus getParentStatus() {
    return parentStatus;
  }

}
