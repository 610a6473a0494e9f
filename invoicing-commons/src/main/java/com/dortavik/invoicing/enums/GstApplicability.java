/*
 * GST applicability options, Fixed, Origin, Destination and Custom, each returning its display
 * label through getStr.
 */
package com.dortavik.invoicing.enums;

public enum GstApplicability {
  FIXED("Fixed"),
  ORIGIN("Origin"),
  DESTINATION("Destination"),
  CUSTOM("Custom");

  private String displayName;

  GstApplicability(String displayName) {
    this.displayName = displayName;
  }

  public String getStr() {
    return displayName;
  }
}
