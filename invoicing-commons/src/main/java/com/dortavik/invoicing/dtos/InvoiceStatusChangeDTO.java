/*
 * Describes moving the invoice numbers in a Set, so without duplicates, to one toStatus, with a
 * rejection reason and a dependency map.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.constants.InvoiceStatus;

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
public class InvoiceStatusChangeDTO {

  @Getter
  @Setter
  private Set<String> invoiceNumbers;
  /**
   * Package-private, unlike its neighbours, though Lombok still generates public accessors for it.
   */
  @Getter
  @Setter
  Map<String, List<String> > invoiceDependencies;
  @Getter
  @Setter
  private InvoiceStatus toStatus;
  @Getter
  @Setter
  private String rejectionReason;

}
