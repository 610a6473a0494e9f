// Stand-in for the prime-billing library's DetentionChargeDto: detention at one client warehouse (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import com.dortavik.prime.billing.enums.ClientWarehouseType;

import java.math.BigDecimal;

import org.joda.time.DateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class DetentionChargeDto {

  private ClientWarehouseType cwhType;
  private BigDecimal detentionChargesApplicable;
  private DateTime podCheckOutTimestamp;
  private DateTime primeCheckOutTimestamp;
  private Double podDetentionHours;
  private Double primeDetentionHours;
}
