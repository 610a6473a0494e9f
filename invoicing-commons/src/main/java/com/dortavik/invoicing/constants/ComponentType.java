/*
 * Enumerates three component kinds: trip, line item and consignment.
 */
package com.dortavik.invoicing.constants;

public enum ComponentType {
  TRIP,
  LINE_ITEM,
  CONSIGNMENT
}
