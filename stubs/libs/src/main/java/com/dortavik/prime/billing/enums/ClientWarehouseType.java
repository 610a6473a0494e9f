// Stand-in for the prime-billing library's ClientWarehouseType: the kind of client warehouse a detention applies to.
package com.dortavik.prime.billing.enums;

public enum ClientWarehouseType {
  LOADING,
  UNLOADING
}
