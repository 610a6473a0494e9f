// Stand-in for the prime-billing library's PodCustomFieldDto: a custom POD field of a trip (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PodCustomFieldDto {

  private String fieldName;
  private String fieldValue;
}
