/*
 * Lists the actions that can be taken on an electronic proof of delivery, each tied to the set of
 * internal statuses it maps to, which getMappedStatus returns. Actions can share statuses: the
 * three courier-form actions all map only to PENDING_COURIER, and both receiver-form actions
 * include PENDING_RECEIVER.
 */
package com.dortavik.invoicing.enums.epod;

import com.google.common.collect.Sets;
import lombok.Getter;

import java.util.Collections;
import java.util.Set;

public enum ElectronicProofOfDeliveryAction {

    /**
     * Sets.newHashSet builds a mutable set while Collections.singleton builds an immutable one, so
     * a caller changing the returned set succeeds for some constants and throws
     * UnsupportedOperationException for others.
     */
    OUT_FOR_DELIVERY(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.OUTSET,
            ElectronicProofOfDeliveryInternalStatus.OPEN)),
    RECEIVER_FORM_OPEN(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER,
            ElectronicProofOfDeliveryInternalStatus.OPEN)),
    RECEIVER_FORM_SUBMIT(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER,
            ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER_DUPLICATE_REQUEST)),
    COURIER_FORM_APPROVED(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
    COURIER_FORM_REJECTED(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
    COURIER_FORM_VIEW(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
    PDF_GENERATION(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_PDF_GENERATION)),
    RE_TRIGGER_NOTIFICATION(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_RE_TRIGGER_NOTIFICATION));

    /**
     * Lombok generates getMappedStatus, which returns this stored set itself, so every caller
     * shares the same instance.
     */
    @Getter
    private final Set<ElectronicProofOfDeliveryInternalStatus> mappedStatus;

    ElectronicProofOfDeliveryAction(Set<ElectronicProofOfDeliveryInternalStatus> mappedStatus){
        this.mappedStatus = mappedStatus;
    }

}
