/*
 * Mongo document in the "rule.clientrules" collection that describes one rule for a client and
 * service type. It holds sub-rules (each a subject, operator and values), an action id with its
 * JSON-encoded value, an order and an active flag. Lombok supplies the builder, constructors and
 * most accessors.
 */
package com.dortavik.invoicing.entity.mongo.rulebook;

import com.dortavik.cms.constants.ServiceType;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "rule.clientrules")
@Slf4j
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClientRules {

  @Id private String id;
  @Field("code")
  private String code;
  @Field("client")
  private String client;
  @Field("service_type")
  private ServiceType serviceType;
  @Field("sub_rules")
  private List<SubRule> subRules;
  @Field("action")
  private String actionId;
  @Field("action_value")
  private String actionValue;
  /**
   * Boxed, so a rule saved without an order reads back as null.
   */
  @Field("order")
  private Integer order;
  /**
   * Lombok names the accessors for this boolean isActive() and setActive().
   */
  @Field("is_active")
  private boolean isActive;

  /** Parses the stored JSON action value; returns an empty map if it is missing or malformed. */
  public Map<String, String> getActionValue() {
    if (actionValue == null) {
      // A new mutable map is returned on every call, so changing it never changes the stored
      // string.
      return new HashMap<>();
    }
    try {
      // For example '{"rate":"5"}' gives a map with key rate and value "5"; any text that is not
      // such a JSON object ends up in the catch below.
      return new ObjectMapper().readValue(actionValue, new TypeReference<Map<String, String>>() {});
    } catch (IOException e) {
      log.error("malformed action", e);
      return new HashMap<>();
    }
  }

  /**
   * Gives the raw stored JSON text, which getActionValue no longer exposes.
   */
  public String getActionValueStr() {
    return actionValue;
  }

  /**
   * One condition of the rule: the subject and operator ids plus the values to compare against.
   */
  @Getter
  @Setter
  @NoArgsConstructor
  @AllArgsConstructor
  public static class SubRule {
    private String subjectId;
    private String operatorId;
    private List<String> fieldValues;
    private boolean isActive;
  }
}
