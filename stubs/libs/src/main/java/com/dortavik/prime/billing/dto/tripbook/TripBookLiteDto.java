// Stand-in for the prime-billing library's TripBookLiteDto: a trip's static details (JSON).
package com.dortavik.prime.billing.dto.tripbook;

import java.math.BigDecimal;

import org.joda.time.DateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class TripBookLiteDto {

  private BigDecimal totalCharges;
  private DateTime departureTimestamp;
  private DateTime arrivalTimestamp;
}
