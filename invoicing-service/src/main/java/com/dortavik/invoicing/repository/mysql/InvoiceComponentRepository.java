/*
 * Adds to stock InvoiceComponent CRUD a JPQL count of one invoice's components.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.InvoiceComponent;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface InvoiceComponentRepository extends CrudRepository<InvoiceComponent, Long> {

  /**
   * Matches on the linked invoice's id and gives 0 when that invoice has no components.
   */
  @Query("SELECT COUNT(u) FROM InvoiceComponent u WHERE u.invoice.id=?1")
  Integer getNumberOfComponents(Long invoiceId);
}
