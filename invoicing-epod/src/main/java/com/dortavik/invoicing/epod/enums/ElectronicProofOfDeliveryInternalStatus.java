/*
 * Refines the coarse ElectronicProofOfDeliveryStatus into finer internal states, each naming
 * exactly one parent through getParentStatus(). Several internal states share a parent, so mapping
 * upward loses detail. For example, OPEN and OPEN_CHANGE_RECEIVER both report OPEN, and
 * PENDING_RECEIVER_CHANGE_RECEIVER reports PENDING_RECEIVER.
 */
package com.dortavik.invoicing.epod.enums;

public enum ElectronicProofOfDeliveryInternalStatus {
	OUTSET(ElectronicProofOfDeliveryStatus.OUTSET), OPEN(ElectronicProofOfDeliveryStatus.OPEN),
	OPEN_CHANGE_RECEIVER(ElectronicProofOfDeliveryStatus.OPEN),
	PENDING_RECEIVER_CHANGE_RECEIVER(ElectronicProofOfDeliveryStatus.PENDING_RECEIVER),
	PENDING_COURIER_CHANGE_RECEIVER(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
	PENDING_RECEIVER(ElectronicProofOfDeliveryStatus.PENDING_RECEIVER),
	PENDING_RECEIVER_DUPLICATE_REQUEST(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
	PENDING_COURIER(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
	PENDING_COURIER_REGENERATE_OTP(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
	PENDING_COURIER_OUT_FOR_DELIVERY(ElectronicProofOfDeliveryStatus.PENDING_COURIER),
	PENDING_PDF_GENERATION(ElectronicProofOfDeliveryStatus.PENDING_PDF_GENERATION),
	CLOSED(ElectronicProofOfDeliveryStatus.CLOSED);

	/**
	 * Never null for the declared constants, because each one passes a parent.
	 */
	private final ElectronicProofOfDeliveryStatus parentStatus;

	private ElectronicProofOfDeliveryInternalStatus(ElectronicProofOfDeliveryStatus parentStatus) {
		this.parentStatus = parentStatus;
	}

	public ElectronicProofOfDeliveryStatus getParentStatus() {
		return parentStatus;
	}
}
