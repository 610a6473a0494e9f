/*
 * Spring Data MongoDB repository for RuleSubjects, with a derived query that lists only the active
 * subjects.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.rulebook.RuleSubjects;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface RuleSubjectsRepository extends MongoRepository<RuleSubjects, String> {

  List<RuleSubjects> findByIsActiveIsTrue();

}
