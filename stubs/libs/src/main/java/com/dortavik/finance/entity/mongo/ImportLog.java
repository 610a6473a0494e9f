// Stand-in for the finance library's ImportLog: a Mongo document recording one file import, its row
// counts and the storage key of its error log.
package com.dortavik.finance.entity.mongo;

import com.dortavik.finance.enums.ImportType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "import_log")
@Getter
@Setter
@ToString
public class ImportLog {

  @Id
  private String id;
  private ImportType importType;
  private String additionalParam;
  private String fileName;
  private int totalRows;
  private int failedRows;
  private String errorLogKey;
  private String createdBy;
  private Long createdAt;
}
