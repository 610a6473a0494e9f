// Stand-in for the prime-billing library's ClientWarehouseActivityType: the warehouse activity a third-party charge applies to.
package com.dortavik.prime.billing.enums;

public enum ClientWarehouseActivityType {
  LOADING,
  UNLOADING
}
