/*
 * Invalidation request for one invoice number, with remarks and a nullable Boolean flag.
 */
package com.dortavik.invoicing.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class InvoiceInvalidateRequestDTO {
  @Getter
  @Setter
  private String invoiceNumber;
  @Getter
  @Setter
  private String remarks;
  @Getter
  @Setter
  private Boolean consignmentStatusUnaffected;
}
