/*
 * Two-valued flag marking whether the electronic POD requirement applies.
 */
package com.dortavik.invoicing.enums;

public enum ElectronicPODRequirement {
	APPLICABLE,
	NOT_APPLICABLE;
}
