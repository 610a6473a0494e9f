package com.dortavik.invoicing.constants;

/**
 * The business letter of invoice and note numbers; constant names equal the ServiceType names.
 */
public enum BusinessCode {
  /**
   * Codes are one letter each and distinct, so the letter alone identifies the business.
   */
  PRIME("P"),
  ZOOM_CORPORATE("Z"),
  DORTAVIK_AIR("A"),
  GREEN("G"),
  ZOOM_RETAIL("R"),
  ZOOM_FRANCHISE("F"),
  ZOOM_ECOMMERCE("E");

  private String code;

  BusinessCode(String code) {
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
