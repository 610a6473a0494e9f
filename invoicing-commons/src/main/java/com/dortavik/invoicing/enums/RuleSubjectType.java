/*
 * Levels a rule can target: city, state or pincode.
 */
package com.dortavik.invoicing.enums;

public enum RuleSubjectType {
  CITY,
  STATE,
  PINCODE;
}
