/*
 * Lifecycle states of a one-time password: ACTIVE or EXPIRED.
 */
package com.dortavik.invoicing.epod.enums;

public enum OneTimePasswordStatus {

	ACTIVE, EXPIRED;

}
