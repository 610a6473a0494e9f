// Stand-in for the prime-billing library's TripBookStatusUpdateDto: request body that sets the status of trips.
package com.dortavik.prime.billing.dto.audit;

import com.dortavik.prime.billing.enums.TripBookStatus;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class TripBookStatusUpdateDto {

  private List<String> tripIds;
  private TripBookStatus status;
}
