/*
 * Names what a one-time password can belong to; only E_POD.
 */
package com.dortavik.invoicing.enums;

public enum OneTimePasswordEntity {
  E_POD

  ;

}
