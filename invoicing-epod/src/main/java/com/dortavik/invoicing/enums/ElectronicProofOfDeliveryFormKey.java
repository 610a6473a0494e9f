/*
 * Defines the keys of a proof-of-delivery form, each with a display label and, for keys shown in
 * the courier view, a section and a position within it. Keys whose section and order are both null
 * belong to no courier-view section.
 */
package com.dortavik.invoicing.enums;

public enum ElectronicProofOfDeliveryFormKey {

  BAR_CODE_IMAGE("Bar Code Image", null, null),
  BAR_CODE_TEXT("Bar Code Text", null, null),
  /**
   * Orders count from 0 within each section: CONSIGNMENT holds CNOTE at 0 and TOTAL_BOXES at 1.
   */
  CNOTE("CN No.", CourierViewSection.CONSIGNMENT, 0),
  TOTAL_BOXES("Total Boxes", CourierViewSection.CONSIGNMENT, 1),
  CLIENT_INVOICE_NUMBER("Invoice Number", null, null),
  /**
   * DELIVERY_CHECKLIST runs from 0 to 4, with REMARKS declared later at 4, so declaration order
   * does not give section order.
   */
  RECEIVED_BOXES("Received Boxes", CourierViewSection.DELIVERY_CHECKLIST, 0),
  SHORTAGE_BOXES("Shortage Boxes", CourierViewSection.DELIVERY_CHECKLIST, 1),
  DAMAGED_BOXES("Damaged Boxes", CourierViewSection.DELIVERY_CHECKLIST, 2),
  DAMAGE_TYPE("Type of damage", CourierViewSection.DELIVERY_CHECKLIST, 3),
  CONSIGNEE_PIN_CODE("Consignee Pin Code", null, null),
  CONSIGNEE_ADDRESS("Consignee Address", null, null),
  CONSIGNOR_PIN_CODE("Consignor Pin Code", null, null),
  CONSIGNOR_ADDRESS("Consignor Address", null, null),
  REMARKS("Remarks", CourierViewSection.DELIVERY_CHECKLIST, 4),
  /**
   * RECIPIENT holds only RECEIVER_NAME; RECEIVER_PHONE has no section.
   */
  RECEIVER_NAME("Receiver Name", CourierViewSection.RECIPIENT, 0),
  RECEIVER_PHONE("Receiver Phone", null, null),
  TIMESTAMP("Timestamp", null, null),
  LATITUDE("Latitude", null, null),
  LONGITUDE("Longitude", null, null),
  DELIVERY_PERFORMANCE("Delivery Performance", null, null),
  DELIVERY_RATING("Delivery Rating", null, null),
  DAMAGE_DOCUMENT("Damage Supporting Document", null, null),
  ;

  private final String displayName;
  private final CourierViewSection section;
  /**
   * Integer rather than int so it can be null; unboxing it for a sectionless key throws
   * NullPointerException.
   */
  private final Integer sectionOrder;

  public String getDisplayName() {
    return displayName;
  }

  public CourierViewSection getSection() {
    return section;
  }

  public Integer getSectionOrder() {
    return sectionOrder;
  }

  ElectronicProofOfDeliveryFormKey(String displayName, CourierViewSection section, Integer sectionOrder) {
    this.displayName = displayName;
    this.section = section;
    this.sectionOrder = sectionOrder;
  }
}
