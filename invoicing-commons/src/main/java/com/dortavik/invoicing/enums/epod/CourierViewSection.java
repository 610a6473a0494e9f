/*
 * Names the sections of the courier view, each with a display label;
 * ElectronicProofOfDeliveryFormKey assigns fields to these sections and orders them.
 */
package com.dortavik.invoicing.enums.epod;

public enum CourierViewSection {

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
