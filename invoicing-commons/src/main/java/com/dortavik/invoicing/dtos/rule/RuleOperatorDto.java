/*
 * Describes one rule operator by its code and display name.
 */
package com.dortavik.invoicing.dtos.rule;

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
public class RuleOperatorDto {

  private String code;
  private String displayName;
  /**
   * Because this is a list, one operator can apply to several data types, named as plain strings.
   */
  private List<String> dataType;

}
