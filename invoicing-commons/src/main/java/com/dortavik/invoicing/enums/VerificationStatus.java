/*
 * Verification states of an invoice: pending, verified or disputed.
 */
package com.dortavik.invoicing.enums;

public enum VerificationStatus {
  VERIFICATION_PENDING,
  VERIFIED,
  DISPUTED;
}
