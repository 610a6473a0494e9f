/*
 * Holds one invoice's number, totals before and after tax, four separate tax amounts and status,
 * plus who did each lifecycle step and when; Lombok generates accessors, toString, a builder and
 * both constructors.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class InvoiceDetailsDTO {

  private String invoiceNumber;

  private BigDecimal preTaxAmount;

  /**
   * Each tax amount is its own BigDecimal field, and nothing here checks that they add up to the
   * gap between the two totals.
   */
  private BigDecimal igst;

  private BigDecimal sgst;

  private BigDecimal cgst;

  private BigDecimal ugst;

  private BigDecimal postTaxAmount;

  private String invoiceStatus;

  private Long createdAt;

  private String createdBy;

  private Long approvedAt;

  private String approvedBy;

  private Long emailedAt;

  private String emailedBy;

  private Long dispatchedAt;

  private String dispatchedBy;
}
