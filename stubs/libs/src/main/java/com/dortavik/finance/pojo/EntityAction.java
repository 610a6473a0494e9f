// Stand-in for the finance library's EntityAction: a requested state change of an entity.
package com.dortavik.finance.pojo;

import com.dortavik.finance.constants.EntityType;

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
public class EntityAction {

  private String entityCode;
  private EntityType entityType;
  private String fromStateCode;
  private String toStateCode;
}
