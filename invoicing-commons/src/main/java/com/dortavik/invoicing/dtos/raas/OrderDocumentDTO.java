/*
 * Pairs a RAAS order code with its invoice number and the link to its document; Lombok generates
 * getters, setters, builder, both constructors and toString.
 */
package com.dortavik.invoicing.dtos.raas;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * The invoice document of one RAAS order.
 */
@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OrderDocumentDTO {

  private String orderCode;
  private String invoiceNumber;
  private String documentUrl;
}
