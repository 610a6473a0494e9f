/*
 * Describes one client rule for a client code and service type. It holds sub-rules, each pairing a
 * subject and an operator with a list of field values, and an action whose values are a map of
 * strings. The order and segregate values are boxed, so they may be null.
 */
package com.dortavik.invoicing.dtos.rule;

import com.google.gson.JsonObject;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.enums.ClientRuleType;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Slf4j
@Getter
@Setter
public class ClientRuleDto {
  private String code;
  private String clientCode;
  private ServiceType serviceType;
  private ClientRuleType ruleType;
  private List<SubRuleDto> subRules;
  private ActionDto action;
  private Integer order;
  private Boolean segregate;

  @NoArgsConstructor
  @AllArgsConstructor
  @Getter
  @Setter
  public static class SubRuleDto {
    private RuleSubjectDto subject;
    private RuleOperatorDto operator;
    private List<String> fieldValues;
  }

  @NoArgsConstructor
  @Getter
  public static class ActionDto {
    private RuleActionDto actionDto;
    private Map<String, String> actionValue;

    /**
     * ActionDto has no Lombok all-args constructor, so this constructor sets both fields by hand.
     */
    public ActionDto(RuleActionDto actionDto, Map<String, String> actionValue) {
      this.actionDto = actionDto;
      this.actionValue = actionValue;
    }

    /**
     * Gson turns each map entry into a string property of a flat JSON object, so {a=1} becomes
     * {"a":"1"}. Properties keep the map's iteration order. A null map throws
     * NullPointerException.
     */
    public String getActionValueAsString() {
      JsonObject jsonObject = new JsonObject();
      actionValue.forEach(jsonObject::addProperty);
      return jsonObject.toString();
    }

    public void setActionDto(RuleActionDto actionDto) {
      this.actionDto = actionDto;
    }

    public void setActionValue(Map<String, String> actionValue) {
      this.actionValue = actionValue;
    }
  }
}
