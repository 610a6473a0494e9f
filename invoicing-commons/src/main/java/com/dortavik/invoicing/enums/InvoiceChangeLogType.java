/*
 * Kinds of invoice change log, each with a note-nature label.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceChangeLogType {
  DISCOUNT("Discount"),
  MANUAL("Manual"),
  NOTE("Change Event");

  private String noteNature;

  InvoiceChangeLogType(String noteNature) {
    this.noteNature = noteNature;
  }

  public String getNoteNature() {
    return noteNature;
  }

  /**
   * Finds the constant whose label equals noteNature, ignoring case, e.g. "change event" gives
   * NOTE; null or no match returns null. Being an instance method, it is called on any constant.
   */
  public InvoiceChangeLogType getChangeLogType(String noteNature) {
    for (InvoiceChangeLogType value : values()) {
      if (value.getNoteNature().equalsIgnoreCase(noteNature)) {
        return value;
      }
    }
    return null;
  }
}
