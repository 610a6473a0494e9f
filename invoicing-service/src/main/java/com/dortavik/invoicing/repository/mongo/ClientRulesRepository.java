/*
 * Spring Data MongoDB repository for ClientRules, whose derived query returns only the active
 * rules for a given client name and service type.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.mongo.rulebook.ClientRules;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ClientRulesRepository extends MongoRepository<ClientRules, String> {

  List<ClientRules> findByClientAndServiceTypeAndIsActiveIsTrue(String clientName,
      ServiceType serviceType);

}
