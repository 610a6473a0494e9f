/*
 * Mongo document in the "rule.metadata" collection that lists, for one service type, the subject
 * and action strings that rules for it may use, plus an active flag. Lombok generates its builder,
 * constructors and accessors.
 */
package com.dortavik.invoicing.entity.mongo.rulebook;

import com.dortavik.cms.constants.ServiceType;

import java.util.List;

import javax.persistence.Id;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "rule.metadata")
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleMetaData {

  @Id private String id;
  @Field("service_type")
  private ServiceType serviceType;
  /**
   * Plain strings, not embedded subject documents.
   */
  @Field("subjects")
  private List<String> subjects;
  @Field("actions")
  private List<String> actions;
  @Field("is_active")
  private boolean isActive;
}
