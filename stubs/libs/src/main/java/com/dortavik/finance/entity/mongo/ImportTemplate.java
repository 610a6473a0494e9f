// Stand-in for the finance library's ImportTemplate: a Mongo document, one per import type, naming the
// columns (lower-case headers) of its upload file.
package com.dortavik.finance.entity.mongo;

import com.dortavik.finance.enums.ImportType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "import_template")
@Getter
@Setter
@ToString
public class ImportTemplate {

  @Id
  private String id;
  private ImportType importType;
  private List<ImportColumn> columns;

  @Getter
  @Setter
  @ToString
  @NoArgsConstructor
  @AllArgsConstructor
  public static class ImportColumn {

    private String name;
    private boolean required;
  }
}
