/*
 * Dates billing can be based on: trip start or end, CN booking or delivery.
 */
package com.dortavik.invoicing.enums;

public enum BillingBasis {
  TRIP_START_DATE,
  TRIP_END_DATE,
  CN_BOOKING_DATE,
  CN_DELIVERY_DATE;
}
