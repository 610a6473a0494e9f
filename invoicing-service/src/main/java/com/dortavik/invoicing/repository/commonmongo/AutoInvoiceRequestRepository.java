/*
 * Spring Data MongoDB repository for AutoInvoiceRequest documents keyed by String id, offering
 * only the inherited CRUD operations.
 */
package com.dortavik.invoicing.repository.commonmongo;

import com.dortavik.invoicing.entity.commonmongo.AutoInvoiceRequest;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface AutoInvoiceRequestRepository extends MongoRepository<AutoInvoiceRequest, String> {

}
