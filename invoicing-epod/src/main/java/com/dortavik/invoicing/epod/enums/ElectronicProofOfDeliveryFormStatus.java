/*
 * The two states a proof-of-delivery form can be in: ACTIVE or INVALIDATED.
 */
package com.dortavik.invoicing.epod.enums;

public enum ElectronicProofOfDeliveryFormStatus {

	INVALIDATED, ACTIVE;

}
