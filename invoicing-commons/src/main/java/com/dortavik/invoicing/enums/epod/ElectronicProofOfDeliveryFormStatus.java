/*
 * Marks a proof-of-delivery form as either ACTIVE or INVALIDATED.
 */
package com.dortavik.invoicing.enums.epod;

public enum ElectronicProofOfDeliveryFormStatus {
    INVALIDATED, ACTIVE
}
