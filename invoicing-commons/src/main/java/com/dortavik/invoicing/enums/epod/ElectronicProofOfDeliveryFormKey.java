/*
 * Defines the fields of a proof-of-delivery form, each with a display label. Fields shown on the
 * courier view also carry a CourierViewSection and a position within that section. Fields whose
 * section and order are both null are not placed in any courier view section.
 */
package com.dortavik.invoicing.enums.epod;

import lombok.Getter;

public enum ElectronicProofOfDeliveryFormKey {

    /**
     * Section order counts from 0 within each section: CONSIGNMENT holds CNOTE at 0 and
     * TOTAL_BOXES at 1, DELIVERY_CHECKLIST runs from RECEIVED_BOXES at 0 to REMARKS at 4, and
     * RECIPIENT holds only RECEIVER_NAME at 0.
     */
    BAR_CODE_IMAGE("Bar Code Image", null, null),
    BAR_CODE_TEXT("Bar Code Text", null, null),
    CNOTE("CN No.", CourierViewSection.CONSIGNMENT, 0),
    TOTAL_BOXES("Total Boxes", CourierViewSection.CONSIGNMENT, 1),
    CLIENT_INVOICE_NUMBER("Invoice Number", null, null),
    RECEIVED_BOXES("Received Boxes", CourierViewSection.DELIVERY_CHECKLIST, 0),
    SHORTAGE_BOXES("Shortage Boxes", CourierViewSection.DELIVERY_CHECKLIST, 1),
    DAMAGED_BOXES("Damaged Boxes", CourierViewSection.DELIVERY_CHECKLIST, 2),
    DAMAGE_TYPE("Type of damage", CourierViewSection.DELIVERY_CHECKLIST, 3),
    CONSIGNEE_PIN_CODE("Consignee Pin Code", null, null),
    CONSIGNEE_ADDRESS("Consignee Address", null, null),
    CONSIGNOR_PIN_CODE("Consignor Pin Code", null, null),
    CONSIGNOR_ADDRESS("Consignor Address", null, null),
    REMARKS("Remarks", CourierViewSection.DELIVERY_CHECKLIST, 4),
    RECEIVER_NAME("Receiver Name", CourierViewSection.RECIPIENT, 0),
    RECEIVER_PHONE("Receiver Phone", null, null),
    TIMESTAMP("Timestamp", null, null),
    LATITUDE("Latitude", null, null),
    LONGITUDE("Longitude", null, null),
    DELIVERY_PERFORMANCE("Delivery Performance", null, null),
    DELIVERY_RATING("Delivery Rating", null, null),
    DAMAGE_DOCUMENT("Damage Supporting Document", null, null);


    private final String displayName;

    @Getter
    private final CourierViewSection section;

    /**
     * An Integer rather than an int so that unplaced keys can hold null; unboxing it without a
     * null check throws NullPointerException for those keys.
     */
    @Getter
    private final Integer sectionOrder;

    public String getDisplayName() {
        return displayName;
    }

    ElectronicProofOfDeliveryFormKey(String displayName, CourierViewSection section, Integer sectionOrder) {
        this.displayName = displayName;
        this.section = section;
        this.sectionOrder = sectionOrder;
    }

}
