/*
 * Declares auto-invoicing: process takes one invoice setting and returns a boolean, and getHandler
 * returns an AutoInvoicingService chosen by service type.
 */
package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;

public interface AutoInvoicingService {

    boolean process(InvoiceSetting invoiceSetting);

    AutoInvoicingService getHandler(ServiceType serviceType);
}
