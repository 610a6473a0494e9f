// Stand-in for the meta-store library's StateDTO: a state as the meta-store service returns it (JSON).
package com.dortavik.meta.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StateDTO {

  private String code;
  private String name;
  private String displayName;
  private String numberCode;
}
