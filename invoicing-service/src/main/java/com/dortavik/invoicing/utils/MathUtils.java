/*
 * Computes a percentage of an amount, and gives a component its share of an invoice's total GST in
 * proportion to its share of the invoice amount.
 */
package com.dortavik.invoicing.utils;

import java.math.BigDecimal;
import java.math.MathContext;

public class MathUtils {

  public static BigDecimal percentage(BigDecimal base, double pct){
    // Dividing by 100 always gives a terminating decimal, so this exact divide cannot throw.
    return base.multiply(BigDecimal.valueOf(pct)).divide(BigDecimal.valueOf(100));
  }

  public static BigDecimal calculateGstOnComponents(BigDecimal totalInvoiceAmount,
      BigDecimal totalComponentAmount, BigDecimal igstAmount, BigDecimal cgstAmount,
      BigDecimal ugstAmount, BigDecimal sgstAmount) {

    igstAmount = igstAmount == null ? BigDecimal.ZERO : igstAmount;
    cgstAmount = cgstAmount == null ? BigDecimal.ZERO : cgstAmount;
    ugstAmount = ugstAmount == null ? BigDecimal.ZERO : ugstAmount;
    sgstAmount = sgstAmount == null ? BigDecimal.ZERO : sgstAmount;

    BigDecimal totalGst = igstAmount.add(cgstAmount).add(ugstAmount)
        .add(sgstAmount);
    // Example: a component of 500 on a 1000 invoice with 180 total GST gets 500*180/1000 = 90; a
    // zero invoice total throws ArithmeticException.
    return totalComponentAmount.multiply(totalGst).divide(totalInvoiceAmount, MathContext.DECIMAL64);

  }
}
