/*
 * Spring Data MongoDB repository for RuleOperators, with a derived query that lists only the
 * active operators.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.rulebook.RuleOperators;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface RuleOperatorsRepository extends MongoRepository<RuleOperators,String> {

  List<RuleOperators> findByIsActiveIsTrue();

}
