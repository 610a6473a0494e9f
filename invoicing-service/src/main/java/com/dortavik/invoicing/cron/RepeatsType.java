package com.dortavik.invoicing.cron;

/**
 * How often an automatic invoice setting runs; the value is the text used in InvoiceSettingDTO.
 */
public enum RepeatsType {
  MONTHLY("MONTHLY"),
  PERTRIP("PERTRIP");

  private final String value;

  RepeatsType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Returns null when no constant has this value.
   */
  public static RepeatsType getRepeatsType(String value) {
    for (RepeatsType repeatsType : values()) {
      // The match is exact and case-sensitive, and a null value never matches.
      if (repeatsType.value.equals(value)) {
        return repeatsType;
      }
    }
    return null;
  }
}
