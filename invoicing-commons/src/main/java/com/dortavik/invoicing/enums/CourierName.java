/*
 * Courier choices; constants use mixed case, so name() yields e.g. "Bluedart" as written.
 */
package com.dortavik.invoicing.enums;

public enum CourierName {
  Professional,
  DTDC,
  Bluedart,
  Speedpost,
  Self;
}
