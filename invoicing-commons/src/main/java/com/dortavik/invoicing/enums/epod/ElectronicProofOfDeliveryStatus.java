/*
 * Lists the public statuses of an electronic proof of delivery, from OUTSET through CLOSED.
 */
package com.dortavik.invoicing.enums.epod;

public enum ElectronicProofOfDeliveryStatus {
    OUTSET, OPEN, PENDING_RECEIVER, PENDING_COURIER, PENDING_PDF_GENERATION, CLOSED
}
