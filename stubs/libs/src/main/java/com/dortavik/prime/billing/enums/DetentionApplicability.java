// Stand-in for the prime-billing library's DetentionApplicability: which timestamps detention is computed from.
package com.dortavik.prime.billing.enums;

public enum DetentionApplicability {
  BASED_ON_POD_READIN,
  AS_CAPTURED_THROUGH_PILOT_APP
}
