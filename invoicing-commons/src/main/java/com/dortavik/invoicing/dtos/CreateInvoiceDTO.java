/*
 * Input for invoice creation: component ids plus from and to bounds, with no builder.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class CreateInvoiceDTO {

  private List<String> componentIds;

  /**
   * Both bounds are boxed, so absent ones stay null rather than zero.
   */
  private Long from;

  private Long to;
}
