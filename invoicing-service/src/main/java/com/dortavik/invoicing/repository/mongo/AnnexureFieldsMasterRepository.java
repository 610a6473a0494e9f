/*
 * Spring Data MongoDB repository for AnnexureFieldsMaster documents, with a derived query that
 * expects at most one document per ServiceType.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.mongo.AnnexureFieldsMaster;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface AnnexureFieldsMasterRepository extends MongoRepository<AnnexureFieldsMaster, String> {

  AnnexureFieldsMaster findByServiceType(ServiceType serviceType);

}
