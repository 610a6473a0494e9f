/*
 * Two states of a form, ACTIVE or INVALIDATED.
 */
package com.dortavik.invoicing.enums;

public enum ElectronicProofOfDeliveryFormStatus {
  INVALIDATED,
  ACTIVE;
}
