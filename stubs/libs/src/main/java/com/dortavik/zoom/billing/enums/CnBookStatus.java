// Stand-in for the zoom-billing library's CnBookStatus: a consignment book's billing status.
package com.dortavik.zoom.billing.enums;

public enum CnBookStatus {
  UNBILLED,
  BILLED,
  BILLING_IN_PROGRESS
}
