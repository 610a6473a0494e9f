/*
 * Looks up Invoice entities by invoice number, singly or in bulk, and by status, on top of stock
 * CRUD.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Invoice;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface InvoiceRepository extends CrudRepository<Invoice, Long> {

  /**
   * Returns a single result: null when absent, and an exception if the number is stored twice.
   */
  Invoice findByInvoiceNumber(String invoiceNumber);

  /**
   * Query by invoice number that returns only the id.
   */
  @Query("select invoice.id from Invoice invoice where invoice.invoiceNumber = ?1")
  Long findIdByInvoiceNumber(String invoiceNumber);

  List<Invoice> findByStatus(InvoiceStatus status);

  List<Invoice> findByInvoiceNumberIn(Collection<String> invoiceNumbers);

  /**
   * Both statuses must match. The PDF retry scheduler passes CREATED for each.
   */
  List<Invoice> findByStatusAndInternalStatus(InvoiceStatus status,InvoiceStatus internalStatus);
}
