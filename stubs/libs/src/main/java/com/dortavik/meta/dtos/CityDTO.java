// Stand-in for the meta-store library's CityDTO: a city as the meta-store service returns it (JSON).
package com.dortavik.meta.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class CityDTO {

  private String code;
}
