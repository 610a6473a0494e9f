/*
 * Declares the records that tie consignments, by cnBookId, to invoices, with or without an amount.
 * It also declares checks of invoice existence for a list of cnBookIds, franchise MIS rows per
 * consignment, and removal of invoiced cnBookIds.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.dtos.FranchiseMISDetailsDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceConsignmentDetails;

import java.math.BigDecimal;
import java.util.List;

public interface InvoiceConsignmentDetailsService {

    InvoiceConsignmentDetails create(Invoice invoice, String cnBookId);

    InvoiceConsignmentDetails create(Invoice invoice, String cnBookId, BigDecimal amount);

    boolean invoiceExistsForConsignments(List<String> cnBookIds);

    /**
     * Returns the current record for one cnBookId.
     */
    InvoiceConsignmentDetails getCurrentComponent(String cnBookId);

    List<FranchiseMISDetailsDTO> getFranchiseMISDetails(List<String> cnBookIds);

    void removeInvoicedCnBookIds(List<String> cnBookIds);
}
