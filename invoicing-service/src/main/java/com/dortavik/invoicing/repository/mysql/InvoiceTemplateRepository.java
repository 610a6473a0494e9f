/*
 * Lists InvoiceTemplate rows per client, either all of them or only those with a given custom
 * flag.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.InvoiceTemplate;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface InvoiceTemplateRepository extends CrudRepository<InvoiceTemplate, Long> {

  List<InvoiceTemplate> findAllByClientCode(String clientCode);

  List<InvoiceTemplate> findByClientCodeAndIsCustom(String clientCode, boolean isCustomTemplate);

}
