/*
 * Mongo document in the "rule.subjects" collection describing one thing a rule can test, with a
 * code, a name and the operators allowed on it. Each operator is stored embedded as a small object
 * holding only its code. Lombok generates the builder and accessors.
 */
package com.dortavik.invoicing.entity.mongo.rulebook;

import java.util.ArrayList;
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

@Document(collection = "rule.subjects")
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleSubjects {

  @Id private String id;
  @Field("code")
  private String code;
  @Field("name")
  private String name;
  @Field("operators")
  @Builder.Default
  private List<Operator> operators = new ArrayList<>(0);
  @Field("is_active")
  private boolean isActive;

  @Getter
  @Setter
  @Builder
  @NoArgsConstructor
  public static class Operator {
    private String code;

    public Operator(String code) {
      this.code = code;
    }
  }
}
