/*
 * Declares a single role check against an invoice action.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.enums.InvoiceAction;

public interface RoleValidationService {

    void validateRole(InvoiceAction invoiceAction);

}
