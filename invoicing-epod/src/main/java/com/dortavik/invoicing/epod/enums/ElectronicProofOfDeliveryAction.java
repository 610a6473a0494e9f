/*
 * Lists the actions that can be taken on an electronic proof of delivery and ties each one to the
 * set of internal statuses it is mapped to, exposed through getMappedStatus(). Several actions
 * share statuses. For example, PENDING_RECEIVER appears under OUT_FOR_DELIVERY, RECEIVER_FORM_OPEN
 * and RECEIVER_FORM_SUBMIT.
 */
package com.dortavik.invoicing.epod.enums;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

public enum ElectronicProofOfDeliveryAction {

	/**
	 * Sets.newHashSet builds a modifiable set, while Collections.singleton below gives an
	 * immutable one-element set, so the returned sets differ in whether they can be changed.
	 */
	OUT_FOR_DELIVERY(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.OUTSET,
			ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER_OUT_FOR_DELIVERY,
			ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER, ElectronicProofOfDeliveryInternalStatus.OPEN)),
	RECEIVER_FORM_OPEN(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER,
			ElectronicProofOfDeliveryInternalStatus.OPEN)),
	RECEIVER_FORM_SUBMIT(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER,
			ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER_DUPLICATE_REQUEST)),

	/**
	 * The three courier form actions map to the same single status, so their sets alone cannot
	 * tell them apart.
	 */
	COURIER_FORM_APPROVED(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
	COURIER_FORM_REJECTED(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),
	COURIER_FORM_VIEW(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER)),

	PDF_GENERATION(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_PDF_GENERATION)),

	COURIER_OTP_REGENERATE(Collections.singleton(ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER_REGENERATE_OTP)),
	
	/**
	 * Each of these three statuses has a different parent status: OPEN, PENDING_RECEIVER and
	 * PENDING_COURIER.
	 */
	CHANGE_RECEIVER(Sets.newHashSet(ElectronicProofOfDeliveryInternalStatus.OPEN_CHANGE_RECEIVER,
			ElectronicProofOfDeliveryInternalStatus.PENDING_RECEIVER_CHANGE_RECEIVER,
			ElectronicProofOfDeliveryInternalStatus.PENDING_COURIER_CHANGE_RECEIVER));

	private final Set<ElectronicProofOfDeliveryInternalStatus> mappedStatus;

	private ElectronicProofOfDeliveryAction(Set<ElectronicProofOfDeliveryInternalStatus> mappedStatus) {
		this.mappedStatus = mappedStatus;
	}

	public Set<ElectronicProofOfDeliveryInternalStatus> getMappedStatus() {
		return mappedStatus;
	}

}
