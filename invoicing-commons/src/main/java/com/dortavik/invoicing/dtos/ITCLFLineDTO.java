/*
 * Mutable record of one line's base and total amounts, quantity, rate and four GST parts, with
 * generated equals, hashCode and toString.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ITCLFLineDTO {

  private BigDecimal baseAmount;
  private BigDecimal totalAmount;
  private int quantity;
  private BigDecimal rate;
  private BigDecimal ugst = BigDecimal.ZERO;
  private BigDecimal igst = BigDecimal.ZERO;
  private BigDecimal cgst = BigDecimal.ZERO;
  private BigDecimal sgst = BigDecimal.ZERO;

  /**
   * The builder calls this constructor and passes null for any tax field left unset, so those
   * fields end up null, not zero.
   */
  ITCLFLineDTO(
      BigDecimal baseAmount,
      BigDecimal totalAmount,
      int quantity,
      BigDecimal rate,
      BigDecimal ugst,
      BigDecimal igst,
      BigDecimal cgst,
      BigDecimal sgst) {
    this.baseAmount = baseAmount;
    this.totalAmount = totalAmount;
    this.quantity = quantity;
    this.rate = rate;
    this.ugst = ugst;
    this.igst = igst;
    this.cgst = cgst;
    this.sgst = sgst;
  }
}
