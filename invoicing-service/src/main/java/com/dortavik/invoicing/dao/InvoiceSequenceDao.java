/*
 * Declares overloads that return the next invoice sequence number for an issuer, business, invoice
 * type, state and financial year, the second also keyed by client type.
 */
package com.dortavik.invoicing.dao;

public interface InvoiceSequenceDao {

  Long getSequence(String invoiceIssuer, String businessCode, String invoiceType, String stateCode,
                   String financialYear);

  Long getSequence(String invoiceIssuer, String businessCode, String invoiceType,
                   String stateCode, String financialYear, String clientType);

}
