// Stand-in for the zoom-billing library's ChangeLogDTO: one change log of a consignment book (JSON, also the event
// ZoomBilling sends for each change log of a billed consignment); its entry types are
// only passed through, so each keeps the JSON object it was read from.
package com.dortavik.zoom.billing.dto;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ChangeLogDTO {

  private Long id;
  private String cnBookId;
  private Long createdAt;
  private BigDecimal totalChange;
  private List<PropertyChangeLog> propertyChangeLogs;
  private List<BillingComponentChangeLog> billingComponentChangeLogs;

  public static class PropertyChangeLog extends LinkedHashMap<String, Object> {
  }

  public static class BillingComponentChangeLog extends LinkedHashMap<String, Object> {
  }
}
