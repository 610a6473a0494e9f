// Stand-in for the finance library's BusinessContext: the tenant of a request; names match cms ServiceType.
package com.dortavik.finance.enums;

public enum BusinessContext {
  PRIME, GREEN, ZOOM_CORPORATE, ZOOM_FRANCHISE, ZOOM_RETAIL, DORTAVIK_AIR, ZOOM_ECOMMERCE, COMMON_FOR_ALL
}
