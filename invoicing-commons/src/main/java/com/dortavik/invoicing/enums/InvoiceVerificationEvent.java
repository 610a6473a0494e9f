/*
 * Verification events, each naming the status it sets: a dispute sets DISPUTED and a resolution
 * sets VERIFIED.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceVerificationEvent {
  INVOICES_DISPUTED(VerificationStatus.DISPUTED),
  INVOICES_RESOLVED(VerificationStatus.VERIFIED);

  private VerificationStatus verificationStatus;

  InvoiceVerificationEvent(VerificationStatus status) {
    verificationStatus = status;
  }

  public VerificationStatus getVerificationStatus() {
    return verificationStatus;
  }
}
