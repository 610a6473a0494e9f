/*
 * Five named constants with no fields or methods, one being NOT_APPLICABLE.
 */
package com.dortavik.invoicing.enums;

public enum MonthlySegregation {

  TRIP_START_DATE,
  TRIP_END_DATE,
  CN_BOOKING_DATE,
  CN_DELIVERY_DATE,
  NOT_APPLICABLE;
}
