/*
 * Component states, each with a display label and a stage number.
 */
package com.dortavik.invoicing.enums;

public enum ComponentStatus {
  CREATED(1, "Created"),
  DOCUMENTS_REQUESTED(2, "Documents Requested"),
  DOCUMENTS_UPLOADED(3, "Documents Uploaded"),
  DOCUMENTS_NOT_REQUIRED(3, "Documents Not Required"),
  REJECTED(4, "Rejected"),
  REFUNDED(4, "Refunded");

  private int order;
  private String displayName;

  /**
   * Order is a stage, not a unique rank: uploaded and not-required share 3, and rejected and
   * refunded share 4, so comparing orders ties them.
   */
  ComponentStatus(int order, String displayName) {
    this.order = order;
    this.displayName = displayName;
  }

  public int getOrder() {
    return order;
  }

  public String getStr() {
    return displayName;
  }
}
