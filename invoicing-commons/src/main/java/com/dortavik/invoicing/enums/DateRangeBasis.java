/*
 * Trip events a date range can be measured from, each with a display label returned by getStr.
 */
package com.dortavik.invoicing.enums;

public enum DateRangeBasis {
  TRIP_CLOSED("Trip Closed"),
  TRIP_START("Trip Start");

  private String displayName;

  DateRangeBasis(String displayName) {
    this.displayName = displayName;
  }

  public String getStr() {
    return displayName;
  }
}
