/*
 * Collections event kinds, for an invoice being created or rejected.
 */
package com.dortavik.invoicing.enums;

public enum CollectionsEventType {
  INVOICE_CREATION,
  INVOICE_REJECTION;
}
