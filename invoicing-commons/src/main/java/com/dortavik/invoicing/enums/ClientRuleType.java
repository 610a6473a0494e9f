/*
 * Rule kinds, with a case-sensitive lookup from an action code: "gstApplicability" gives
 * BILLING_ADDRESS_RULE, "mailingAddress" gives MAILING_ADDRESS_RULE, and any other code gives
 * null.
 */
package com.dortavik.invoicing.enums;

public enum ClientRuleType {
  BILLING_ADDRESS_RULE,
  MAILING_ADDRESS_RULE;

  public static ClientRuleType getRuleTypeForAction(String actionCode) {
    switch (actionCode) {
      case "gstApplicability":
        return BILLING_ADDRESS_RULE;
      case "mailingAddress":
        return MAILING_ADDRESS_RULE;
      default:
        return null;
    }
  }
}
