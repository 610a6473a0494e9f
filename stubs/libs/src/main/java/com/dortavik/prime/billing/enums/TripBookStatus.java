// Stand-in for the prime-billing library's TripBookStatus: a trip book's billing status.
package com.dortavik.prime.billing.enums;

public enum TripBookStatus {
  BILLED,
  UNBILLED,
  BILLING_IN_PROGRESS
}
