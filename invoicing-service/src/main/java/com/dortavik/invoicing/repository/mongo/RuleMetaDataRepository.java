/*
 * Spring Data MongoDB repository for RuleMetaData, whose derived query expects at most one active
 * document per ServiceType.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.mongo.rulebook.RuleMetaData;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface RuleMetaDataRepository extends MongoRepository<RuleMetaData, String> {

  RuleMetaData findByServiceTypeAndIsActiveIsTrue(ServiceType serviceType);

}
