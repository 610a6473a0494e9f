/*
 * Top-level lifecycle states that each internal status reports as its parent.
 */
package com.dortavik.invoicing.epod.enums;

public enum ElectronicProofOfDeliveryStatus {
	OUTSET, OPEN, PENDING_RECEIVER, PENDING_COURIER, PENDING_PDF_GENERATION, CLOSED;
}
