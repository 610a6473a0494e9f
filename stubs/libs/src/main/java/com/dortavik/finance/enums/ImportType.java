// Stand-in for the finance library's ImportType: the kinds of file import.
package com.dortavik.finance.enums;

public enum ImportType {
  INVOICE_DISPATCH_DETAILS, NOTE_DISPATCH_DETAILS
}
