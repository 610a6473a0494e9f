/*
 * Cess kinds, with nested choices for whether a cess applies before or after tax and to which
 * clients.
 */
package com.dortavik.invoicing.enums;

public enum CessType {
  KERALA_CESS;

  public enum AmountApplicabilityType {
    APPLICABLE_PRE_TAX,
    APPLICABLE_POST_TAX
  }

  public enum ClientApplicabilityType {
    APPLICABLE_FOR_ALL,
    APPLICABLE_FOR_SELECT,
    APPLICABLE_FOR_ALL_EXCEPT_SELECT
  }
}
