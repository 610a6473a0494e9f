/*
 * Reads InvoiceSetting rows by client code, by service type and by generation mode, with paging
 * and sorting on top of CRUD.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.InvoiceGeneration;

import java.util.Date;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.PagingAndSortingRepository;

public interface InvoiceSettingRepository extends PagingAndSortingRepository<InvoiceSetting, Long> {

  /**
   * Returns a single result, which fails if a client has several settings. The paged overload
   * below returns a list of them instead.
   */
  InvoiceSetting findByClientCode(String clientCode);

  List<InvoiceSetting> findByClientCode(String clientCode, Pageable pageable);

  List<InvoiceSetting> findByInvoiceGeneration(InvoiceGeneration invoiceGeneration);

  /**
   * The bound is inclusive, so it returns settings of a generation mode updated at or after the
   * given time.
   */
  List<InvoiceSetting> findByInvoiceGenerationAndUpdatedAtGreaterThanEqual(InvoiceGeneration invoiceGeneration,
                                                                           Date updatedAt);
  /**
   * Picks one setting for a client and service type pair.
   */
  InvoiceSetting findByClientCodeAndServiceType(String clientCode, ServiceType serviceType);
}
