// Stand-in for the ERP library's EventPayload: the kind of payload an ERP event carries.
package com.dortavik.erp.integration.utils;

public enum EventPayload {
  INVOICE_INFO_PAYLOAD
}
