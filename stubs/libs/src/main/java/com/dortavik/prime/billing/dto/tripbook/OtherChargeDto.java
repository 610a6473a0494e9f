// Stand-in for the prime-billing library's OtherChargeDto: one itemised other charge (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class OtherChargeDto {

  private BigDecimal charges;
}
