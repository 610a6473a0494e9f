/*
 * Mongo document for one rule operator, with its code, a display label, the subject data types it
 * applies to and an active flag, each stored under a snake_case field name.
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

/**
 * Stored in the "rule.operators" collection; dataType lists the subject data types an operator
 * applies to.
 */
@Document(collection = "rule.operators")
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleOperators {

  @Id private String id;
  @Field("code")
  private String code;
  @Field("display_name")
  private String displayName;
  @Field("data_type")
  private List<String> dataType;
  /**
   * A primitive boolean, so a document without is_active reads as false.
   */
  @Field("is_active")
  private boolean isActive;
}
