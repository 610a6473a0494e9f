/*
 * Spring Data MongoDB repository for RuleActions, with a derived query that lists only the active
 * actions.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.rulebook.RuleActions;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface RuleActionsRepository extends MongoRepository<RuleActions, String> {

  List<RuleActions> findByIsActiveIsTrue();

}
