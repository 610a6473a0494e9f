/*
 * Client and service-type invoice settings, built through the Lombok builder or either
 * constructor.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class InvoiceSettingSyncDTO {

  /**
   * As a primitive boolean it defaults to false, and Lombok names its accessors
   * isCustomInvoiceTemplate() and setCustomInvoiceTemplate(), while the Boolean fields below can
   * be null.
   */
  @Getter
  @Setter
  private boolean isCustomInvoiceTemplate;
  @Getter
  @Setter
  private Boolean isCustomAnnexure;
  @Getter
  @Setter
  private Boolean displayClientLegalName;
  @Getter
  @Setter
  private String clientCode;
  @Getter
  @Setter
  private String serviceType;
  @Getter
  @Setter
  private Boolean podRequired;
  @Getter
  @Setter
  private Integer billingCycle;
}
