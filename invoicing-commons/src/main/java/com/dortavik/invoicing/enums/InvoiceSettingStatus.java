/*
 * Processing state of an invoice setting: in process or processed.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceSettingStatus {
  IN_PROCESS, PROCESSED;
}
