/*
 * Pairs a set of invoice numbers with a dependency map of string lists, the same two shapes
 * InvoiceStatusChangeDTO carries but without a target status.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
public class InvoiceStatusCheckDTO {

  @Getter
  @Setter
  Set<String> invoiceNumbersForStatusChange;
  @Getter
  @Setter
  Map<String, List<String> > invoiceDependencies;

}
