/*
 * Describes one rule subject by its code, display name and subject type. It also lists the
 * operators the subject allows, and each operator names its own data types.
 */
package com.dortavik.invoicing.dtos.rule;

import com.dortavik.invoicing.enums.RuleSubjectType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleSubjectDto {

  private String code;
  private String displayName;
  /**
   * Subject and operator objects nest, so serialising a subject also writes out its operators.
   */
  private List<RuleOperatorDto> operators;
  private RuleSubjectType ruleSubjectType;

}
