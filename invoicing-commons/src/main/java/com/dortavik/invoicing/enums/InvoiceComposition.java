/*
 * Invoice composition: forward and RTO together, forward only, or return only.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceComposition {
  FORWARD_AND_RTO,
  FORWARD,
  RETURN;
}
