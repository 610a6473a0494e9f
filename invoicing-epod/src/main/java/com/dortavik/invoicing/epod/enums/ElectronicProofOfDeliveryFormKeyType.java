/*
 * Categories assigned to each form key and returned by ElectronicProofOfDeliveryFormKey.getType().
 */
package com.dortavik.invoicing.epod.enums;

public enum ElectronicProofOfDeliveryFormKeyType {

	SYSTEM_GENERATED, STATE_METADATA, FORM_METADATA;
	
}
