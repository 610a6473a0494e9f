// Stand-in for the finance library's ImportTemplateRepository: Mongo access to import_template.
package com.dortavik.finance.repository.mongo;

import com.dortavik.finance.entity.mongo.ImportTemplate;
import com.dortavik.finance.enums.ImportType;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ImportTemplateRepository extends MongoRepository<ImportTemplate, String> {

  ImportTemplate findByImportType(ImportType importType);
}
