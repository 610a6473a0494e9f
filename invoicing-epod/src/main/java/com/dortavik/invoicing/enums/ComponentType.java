/*
 * Pairs each component type with the template code string it carries; only one constant is
 * defined.
 */
package com.dortavik.invoicing.enums;

public enum ComponentType {
  CONSIGNMENT("E_POD_CONSIGNMENT");

  private final String templateCode;

  ComponentType(String templateCode) {
    this.templateCode = templateCode;
  }

  public String getTemplateCode() {
    return templateCode;
  }
}
