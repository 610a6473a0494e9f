/*
 * Billing period choices: all unbilled, all unbilled segregated, or a specified period.
 */
package com.dortavik.invoicing.enums;

public enum BillingPeriod {
  ALL_UNBILLED,
  ALL_UNBILLED_SEGREGATED,
  SPECIFIED_PERIOD;
}
