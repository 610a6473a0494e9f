/*
 * Outcomes of a requested state transition, each with a label from getStr: success, not
 * authorised, or an invalid state.
 */
package com.dortavik.invoicing.enums;

public enum StateTransitionResponseCode {
  SUCCESS("Success"),
  NOT_AUTHORISED("Not Authorised"),
  INVALID_STATE("Invalid State");

  private String displayName;

  StateTransitionResponseCode(String displayName) {
    this.displayName = displayName;
  }

  public String getStr() {
    return displayName;
  }
}
