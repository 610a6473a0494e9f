/*
 * Declares two invoice queries that take the same filter arguments: one returns how many Invoice
 * entities match, the other returns one page of them. A caller can pair the total with a page by
 * passing identical filters to both.
 */
package com.dortavik.invoicing.dao;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Invoice;

import java.util.List;

public interface InvoiceDao {

  Long getInvoiceCountByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType, List<String> invoiceNumbers, Long fromDate,
      Long toDate);

  List<Invoice> getInvoiceByFilters(
      List<String> clientCodes,
      List<InvoiceStatus> statuses,
      ServiceType serviceType,
      List<String> invoiceNumbers,
      Long fromDate,
      Long toDate,
      Integer pageNumber,
      Integer pageSize);
}
