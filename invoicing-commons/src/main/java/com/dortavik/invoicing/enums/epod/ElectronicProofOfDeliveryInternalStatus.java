/*
 * Splits the public ElectronicProofOfDeliveryStatus values into finer internal states. Each
 * internal state is linked to the public status it reports as, which getParentStatus returns.
 */
package com.dortavik.invoicing.enums.epod;

import lombok.Getter;

public enum ElectronicProofOfDeliveryInternalStatus {

    OUTSET(ElectronicProofOfDeliveryStatus.OUTSET),
    OPEN(ElectronicProofOfDeliveryStatus.OPEN),
    /**
     * Two internal states report a parent with a different name: PENDING_RE_TRIGGER_NOTIFICATION
     * reports OPEN, and PENDING_RECEIVER_DUPLICATE_REQUEST reports PENDING_COURIER.
     */
    PENDING_RE_TRIGGER_NOTIFICATION(ElectronicProofOfDeliveryStatus.OPEN),
    PENDING_RECEIVER(ElectronicProofOfDeliveryStatus.PENDING_RECEIVER),
    PENDING_RECEIVER_DUPLICATE_REQUEST(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
    PENDING_COURIER(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
    PENDING_PDF_GENERATION(ElectronicProofOfDeliveryStatus.PENDING_PDF_GENERATION),
    CLOSED(ElectronicProofOfDeliveryStatus.CLOSED);

    @Getter
    private final ElectronicProofOfDeliveryStatus parentStatus;

    ElectronicProofOfDeliveryInternalStatus(ElectronicProofOfDeliveryStatus parentStatus) {this.parentStatus = parentStatus;}
}
