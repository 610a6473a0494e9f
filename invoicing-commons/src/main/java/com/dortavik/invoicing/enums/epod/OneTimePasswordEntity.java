/*
 * Lists the entity kinds used with one-time passwords; E_POD is the only constant.
 */
package com.dortavik.invoicing.enums.epod;

public enum OneTimePasswordEntity {

    E_POD;

}
