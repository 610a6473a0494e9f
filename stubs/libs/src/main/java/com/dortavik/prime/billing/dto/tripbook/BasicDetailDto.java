// Stand-in for the prime-billing library's BasicDetailDto: one charge of a trip, its amount as a numeric string (may be empty) (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BasicDetailDto {

  private String value;
}
