// Stand-in for the prime-billing library's FreightDetailDto: a trip's base freight (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class FreightDetailDto {

  private BigDecimal freightCharge;
}
