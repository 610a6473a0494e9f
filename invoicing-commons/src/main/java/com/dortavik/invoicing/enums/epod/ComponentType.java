/*
 * Maps each delivery component type to a template code string; CONSIGNMENT is the only constant.
 */
package com.dortavik.invoicing.enums.epod;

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
