/*
 * Mongo document in the "rule.actions" collection describing one action a rule can take, with a
 * code, name, value type and list of allowed values. Lombok generates its builder, constructors
 * and accessors.
 */
package com.dortavik.invoicing.entity.mongo.rulebook;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "rule.actions")
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleActions {

  @Id private String id;
  @Field("code")
  private String code;
  @Field("name")
  private String name;
  @Field("value_type")
  private String valueType;
  /**
   * Null when the stored document has no values field.
   */
  @Field("values")
  private List<String> values;
  @Field("is_active")
  private boolean isActive;
}
