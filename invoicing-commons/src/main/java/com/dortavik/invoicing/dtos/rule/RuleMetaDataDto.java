/*
 * Holds rule metadata for one service type, and can be built with Lombok's builder or with either
 * constructor.
 */
package com.dortavik.invoicing.dtos.rule;

import com.dortavik.cms.constants.ServiceType;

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
public class RuleMetaDataDto {
  private ServiceType serviceType;
  private List<RuleSubjectDto> subjects;
  private List<RuleActionDto> actions;
  /**
   * Grouping keys reuse the subject type, so each carries a code, a display name and operators.
   */
  private List<RuleSubjectDto> groupInvoiceBy;
}
