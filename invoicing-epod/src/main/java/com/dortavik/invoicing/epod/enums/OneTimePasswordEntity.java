/*
 * Entity kinds for one-time passwords; E_POD is the single constant.
 */
package com.dortavik.invoicing.epod.enums;

public enum OneTimePasswordEntity {

	E_POD

}
