package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The GST outcome of the client's rules for one rule input: which state and address to bill.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GstRuleApplicabilityDto {
  private String id;
  /**
   * Applicability is a plain string here, not the GstApplicability enum used by InvoiceSettingDTO.
   */
  private String gstApplicability;
  private String state;
  private String addressHash;
  private String ruleCode;
}
