package com.dortavik.invoicing.enums;

/**
 * Credit or debit note; the code is the type part of the note number (CN or DN).
 */
public enum NoteType {
  CREDIT("CN", "Credit Note"),
  DEBIT("DN", "Debit Note");

  private String code;
  private String displayName;

  NoteType(String code, String displayName) {
    this.code = code;
    this.displayName = displayName;
  }

  public String getCode() {
    return code;
  }

  /**
   * getStr returns the display name, such as Credit Note, not the code CN.
   */
  public String getStr() {
    return displayName;
  }
}
