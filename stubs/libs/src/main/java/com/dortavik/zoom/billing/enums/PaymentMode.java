// Stand-in for the zoom-billing library's PaymentMode: how a consignment is paid.
package com.dortavik.zoom.billing.enums;

public enum PaymentMode {
  PAID
}
