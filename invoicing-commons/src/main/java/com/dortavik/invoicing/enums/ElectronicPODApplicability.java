/*
 * Whether electronic POD applies or not.
 */
package com.dortavik.invoicing.enums;

public enum ElectronicPODApplicability {
    APPLICABLE,
    NOT_APPLICABLE
}
