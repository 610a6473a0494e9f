/*
 * Groups the unbilled trips, line items and unbilled consignments of one invoice component under a
 * componentType string.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class InvoiceComponentDTO {

  /**
   * After the no-arg constructor all three lists stay null until set.
   */
  private List<UnbilledTripDTO> unbilledTripDTOList;
  private List<LineItemDetailsDTO> lineItemDetailsDTOList;
  private List<UnbilledConsignmentDTO> unbilledConsignmentDTOList;
  private String componentType;
}
