// Stand-in for the zoom-billing library's CnoteType: the kind of consignment note (the names InvoiceSubType maps by name).
package com.dortavik.zoom.billing.enums;

public enum CnoteType {
  NORMAL,
  NORMAL_TO_PAY,
  RETAIL
}
