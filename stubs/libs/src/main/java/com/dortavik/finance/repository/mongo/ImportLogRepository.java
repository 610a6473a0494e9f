// Stand-in for the finance library's ImportLogRepository: Mongo access to import_log.
package com.dortavik.finance.repository.mongo;

import com.dortavik.finance.entity.mongo.ImportLog;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ImportLogRepository extends MongoRepository<ImportLog, String> {
}
