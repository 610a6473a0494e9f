// Stand-in for the zoom-billing library's InvoicingEventPayload: the payload_type of events sent to zoom billing.
package com.dortavik.zoom.billing.enums;

public enum InvoicingEventPayload {
  CHANGE_LOG_ACK_EVENT
}
