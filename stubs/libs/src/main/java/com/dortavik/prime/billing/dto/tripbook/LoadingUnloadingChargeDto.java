// Stand-in for the prime-billing library's LoadingUnloadingChargeDto: a third-party loading or unloading charge (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import com.dortavik.prime.billing.enums.ClientWarehouseActivityType;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class LoadingUnloadingChargeDto {

  private ClientWarehouseActivityType activityType;
  private BigDecimal charges;
}
