// Stand-in for the client-management library's ServiceType: the lines of business (tenants).
package com.dortavik.cms.constants;

public enum ServiceType {
  PRIME,
  GREEN,
  ZOOM_CORPORATE,
  ZOOM_FRANCHISE,
  ZOOM_RETAIL,
  ZOOM_ECOMMERCE,
  DORTAVIK_AIR,
  COMMON_FOR_ALL;

  public String getStr() {
    return name().toLowerCase();
  }
}
