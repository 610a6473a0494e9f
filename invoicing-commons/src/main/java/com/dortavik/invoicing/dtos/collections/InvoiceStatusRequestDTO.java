/*
 * Request listing note and invoice numbers; the sets drop any duplicate numbers, and unknown JSON
 * properties are ignored.
 */
package com.dortavik.invoicing.dtos.collections;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

@lombok.Getter
@lombok.Setter
@lombok.ToString
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvoiceStatusRequestDTO {

  private Set<String> noteNumbers;
  private Set<String> invoiceNumbers;

}
