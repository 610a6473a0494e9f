/*
 * Spring Data MongoDB repository for BulkInvoiceRequest documents, offering only the inherited
 * CRUD operations.
 */
package com.dortavik.invoicing.repository.commonmongo;

import com.dortavik.invoicing.entity.commonmongo.BulkInvoiceRequest;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface BulkInvoiceRequestRepository extends MongoRepository<BulkInvoiceRequest, String> {

}
