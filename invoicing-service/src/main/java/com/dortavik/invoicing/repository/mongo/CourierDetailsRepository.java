/*
 * Spring Data MongoDB repository for CourierDetails documents, offering only inherited CRUD
 * operations.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.CourierDetails;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface CourierDetailsRepository extends MongoRepository<CourierDetails, String> {

}
