/*
 * Spring Data MongoDB repository for ReplayLogKeyMetadata, whose derived query finds a single
 * entry by its key and group key together.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.ReplayLogKeyMetadata;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ReplayLogKeyMetadataRepository extends MongoRepository<ReplayLogKeyMetadata, String> {

    ReplayLogKeyMetadata findByKeyAndGroupKey(String key, String groupKey);

}
