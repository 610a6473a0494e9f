/*
 * Declares issuance of invoice and note numbers from issuer, business code, invoice or note type,
 * state code and financial year. Each kind has an overload that also takes a client type string.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.constants.BusinessCode;
import com.dortavik.invoicing.constants.FinancialYear;
import com.dortavik.invoicing.constants.InvoiceIssuer;
import com.dortavik.invoicing.enums.InvoiceType;
import com.dortavik.invoicing.enums.NoteType;

public interface InvoiceSequenceService {

    String getInvoiceNumber(
            InvoiceIssuer invoiceIssuer, BusinessCode businessCode, InvoiceType invoiceType, String stateCode,
            FinancialYear financialYear);

    /**
     * Same inputs as above plus clientType, so two clients of different types can draw numbers
     * through this call.
     */
    String getInvoiceNumber(
            InvoiceIssuer invoiceIssuer, BusinessCode businessCode, InvoiceType invoiceType, String stateCode,
            FinancialYear financialYear, String clientType);

    String getNoteNumber(
            InvoiceIssuer invoiceIssuer, BusinessCode businessCode, NoteType noteType, String stateCode,
            FinancialYear financialYear);

    /**
     * The note counterpart of the clientType overload.
     */
    String getNoteNumber(
            InvoiceIssuer invoiceIssuer, BusinessCode businessCode, NoteType noteType, String stateCode,
            FinancialYear financialYear, String clientType);
}
