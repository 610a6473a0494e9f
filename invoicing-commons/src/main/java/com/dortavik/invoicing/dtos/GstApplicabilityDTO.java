/*
 * Mutable holder for two pairs of state and GST applicability strings, built by builder, no-arg or
 * all-args constructor.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GstApplicabilityDTO {

  private String gstApplicability;
  private String state;
  private String dortavikState;
  private String dortavikGstApplicability;

}
