/*
 * Marks a one-time password as ACTIVE or EXPIRED.
 */
package com.dortavik.invoicing.enums;

public enum OneTimePasswordStatus {
  ACTIVE,
  EXPIRED;
}
