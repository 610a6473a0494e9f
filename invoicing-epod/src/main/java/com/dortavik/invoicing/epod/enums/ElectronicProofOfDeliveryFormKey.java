/*
 * Defines the named fields of a proof-of-delivery form, each with a display label, an optional
 * courier view section with a position inside it, and a key type from
 * ElectronicProofOfDeliveryFormKeyType. A key with a null section always has a null order. Inside
 * a section the orders count up from zero, so DELIVERY_CHECKLIST runs from RECEIVED_BOXES at 0 to
 * REMARKS at 4, CONSIGNMENT holds CNOTE at 0 and TOTAL_BOXES at 1, and RECIPIENT holds
 * RECEIVER_NAME at 0.
 */
package com.dortavik.invoicing.epod.enums;

import com.dortavik.invoicing.enums.CourierViewSection;

public enum ElectronicProofOfDeliveryFormKey {

	BAR_CODE_IMAGE("Bar Code Image", null, null, ElectronicProofOfDeliveryFormKeyType.SYSTEM_GENERATED),
	BAR_CODE_TEXT("Bar Code Text", null, null, ElectronicProofOfDeliveryFormKeyType.SYSTEM_GENERATED),
	CNOTE("CN No.", CourierViewSection.CONSIGNMENT, 0, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	TOTAL_BOXES("Total Boxes", CourierViewSection.CONSIGNMENT, 1, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	CLIENT_INVOICE_NUMBER("Invoice Number", null, null, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	RECEIVED_BOXES("Received Boxes", CourierViewSection.DELIVERY_CHECKLIST, 0,
			ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	SHORTAGE_BOXES("Shortage Boxes", CourierViewSection.DELIVERY_CHECKLIST, 1,
			ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	DAMAGED_BOXES("Damaged Boxes", CourierViewSection.DELIVERY_CHECKLIST, 2,
			ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	DAMAGE_TYPE("Type of damage", CourierViewSection.DELIVERY_CHECKLIST, 3,
			ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	CONSIGNEE_PIN_CODE("Consignee Pin Code", null, null, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	CONSIGNEE_ADDRESS("Consignee Address", null, null, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	CONSIGNOR_PIN_CODE("Consignor Pin Code", null, null, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	CONSIGNOR_ADDRESS("Consignor Address", null, null, ElectronicProofOfDeliveryFormKeyType.STATE_METADATA),
	/**
	 * REMARKS is declared after the address keys but takes position 4 in DELIVERY_CHECKLIST, so
	 * display order follows sectionOrder, not declaration order.
	 */
	REMARKS("Remarks", CourierViewSection.DELIVERY_CHECKLIST, 4, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	/**
	 * RECEIVER_NAME is the only SYSTEM_GENERATED key that has a section.
	 */
	RECEIVER_NAME("Receiver Name", CourierViewSection.RECIPIENT, 0,
			ElectronicProofOfDeliveryFormKeyType.SYSTEM_GENERATED),
	RECEIVER_PHONE("Receiver Phone", null, null, ElectronicProofOfDeliveryFormKeyType.SYSTEM_GENERATED),
	TIMESTAMP("Timestamp", null, null, ElectronicProofOfDeliveryFormKeyType.SYSTEM_GENERATED),
	/**
	 * LATITUDE through RECEIVER_SELFIE are all FORM_METADATA keys with neither a section nor an
	 * order.
	 */
	LATITUDE("Latitude", null, null, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	LONGITUDE("Longitude", null, null, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	DELIVERY_PERFORMANCE("Delivery Performance", null, null, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	DELIVERY_RATING("Delivery Rating", null, null, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	DAMAGE_DOCUMENT("Damage Supporting Document", null, null, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA),
	RECEIVER_SELFIE("Receiver Selfie", null, null, ElectronicProofOfDeliveryFormKeyType.FORM_METADATA);

	private final String displayName;
	/**
	 * Null for keys that belong to no CourierViewSection.
	 */
	private final CourierViewSection section;
	/**
	 * Declared as Integer rather than int so that keys without a section can hold null. Unboxing
	 * it for a key with a null section throws NullPointerException, so check the section first.
	 */
	private final Integer sectionOrder;
	private final ElectronicProofOfDeliveryFormKeyType type;

	public String getDisplayName() {
		return displayName;
	}

	public CourierViewSection getSection() {
		return section;
	}

	public Integer getSectionOrder() {
		return sectionOrder;
	}
	
	public ElectronicProofOfDeliveryFormKeyType getType() {
		return type;
	}

	private ElectronicProofOfDeliveryFormKey(String displayName, CourierViewSection section, Integer sectionOrder,
			ElectronicProofOfDeliveryFormKeyType type) {
		this.displayName = displayName;
		this.section = section;
		this.sectionOrder = sectionOrder;
		this.type = type;
	}
}
