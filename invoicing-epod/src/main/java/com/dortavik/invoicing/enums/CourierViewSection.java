/*
 * Labels the three courier-view sections with a display name each; the form keys point at these to
 * group their fields.
 */
package com.dortavik.invoicing.enums;

public enum  CourierViewSection {
  RECIPIENT("Recipient"),
  CONSIGNMENT("CNote"),
  DELIVERY_CHECKLIST("Delivery Checklist");

  private final String displayName;

  CourierViewSection(String displayName) {
    this.displayName = displayName;
  }

  public String getDisplayName() {
    return displayName;
  }
}
