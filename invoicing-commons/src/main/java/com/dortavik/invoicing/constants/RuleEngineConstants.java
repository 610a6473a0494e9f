/*
 * Names the two rule-engine action codes: GST applicability and mailing address.
 */
package com.dortavik.invoicing.constants;

public class RuleEngineConstants {
  public static final String ACTION_CODE_GST_APPLICABILITY = "gstApplicability";
  public static final String ACTION_CODE_MAILING_ADDRESS = "mailingAddress";
}
