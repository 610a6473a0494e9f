/*
 * Four fixed event identifiers, each referred to elsewhere by constant name.
 */
package com.dortavik.invoicing.enums.event;

public enum CommunicationEvent {
  ZOOM_BILLING_CHANGE_LOG_CREATION,
  ZOOM_BILLING_DISCOUNT_LOG_CREATION,
  ZOOM_BILLING_CN_BILLED_DISCOUNT_LOG,
  ZOOM_BILLING_BILLED_CN_UNSTALE,

}
