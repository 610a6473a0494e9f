/*
 * Spring Data MongoDB repository for ParentInvoicingTask documents, offering only the inherited
 * CRUD operations.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ParentInvoicingTaskRepository extends MongoRepository<ParentInvoicingTask, String> {


}
