// Stand-in for the prime-billing library's ChangeLogDTO: holds the change-log entry types, which callers only pass through,
// so each keeps the JSON object it was read from.
package com.dortavik.prime.billing.dto;

import java.util.LinkedHashMap;

public class ChangeLogDTO {

  public static class PropertyChangeLog extends LinkedHashMap<String, Object> {
  }

  public static class BillingComponentChangeLog extends LinkedHashMap<String, Object> {
  }
}
