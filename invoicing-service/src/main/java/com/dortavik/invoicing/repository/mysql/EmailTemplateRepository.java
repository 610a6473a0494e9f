/*
 * Stores EmailTemplate entities through stock CRUD and fetches a single one by code, returning
 * null when no row matches.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.EmailTemplate;

import org.springframework.data.repository.CrudRepository;

public interface EmailTemplateRepository extends CrudRepository<EmailTemplate, Long> {
  EmailTemplate findByCode(String code);
}
