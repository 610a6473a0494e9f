/*
 * Whether RTO is kept separate or combined.
 */
package com.dortavik.invoicing.enums;

public enum RTOPreference {
  SEPARATE,
  COMBINED;
}
