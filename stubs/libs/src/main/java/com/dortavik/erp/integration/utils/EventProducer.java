// Stand-in for the ERP library's EventProducer: the system that produced an ERP event.
package com.dortavik.erp.integration.utils;

public enum EventProducer {
  INVOICE
}
