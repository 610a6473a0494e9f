// Stand-in for the finance library's EntityActionLedgerDTO: one recorded state change of an entity.
package com.dortavik.finance.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EntityActionLedgerDTO {

  private String entityCode;
  private String entityType;
  private String fromStateCode;
  private String fromStateName;
  private String toStateCode;
  private String toStateName;
  private Long createdTimestamp;
  private String createdBy;
  private String remarks;
}
