/*
 * Mongo document in annexure_fields_master that groups, per service type string, named sets of
 * field names and a map from field name to a CSS string.
 */
package com.dortavik.invoicing.entity.mongo;

import java.util.HashMap;
import java.util.HashSet;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Getter
@Setter
@ToString
@Document(collection = "annexure_fields_master")
public class AnnexureFieldsMaster {

  @Id
  private String id;

  @Field("service_type")
  private String serviceType;

  /**
   * Declared as concrete HashSet and HashMap types, so Spring Data reads these keys into exactly
   * those collections; duplicates collapse into one entry.
   */
  @Field("charge_type_fields")
  private HashSet<String> chargeTypeFields;

  @Field("capitalized_fields")
  private HashSet<String> capitalizedFields;

  @Field("other_decimal_fields")
  private HashSet<String> otherDecimalFields;

  @Field("custom_css_fields")
  private HashMap<String, String> customCssFields;
}
