// Stand-in for the finance library's ZoomEventType: kinds of event sent to zoom.
package com.dortavik.finance.zoom.enums;

public enum ZoomEventType {
  INVOICE_DOCUMENT_PREPARED
}
