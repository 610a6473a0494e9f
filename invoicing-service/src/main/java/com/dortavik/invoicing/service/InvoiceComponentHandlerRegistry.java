/*
 * Declares a registry that binds an InvoiceComponentHandler to a ComponentType.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.constants.ComponentType;

public interface InvoiceComponentHandlerRegistry {

    void registerHandler(ComponentType componentType, InvoiceComponentHandler invoiceComponentHandler);
}
