/*
 * Holds one note component: a component type plus lists of line items, unbilled trips and unbilled
 * consignments.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class NoteComponentDTO {

    private ComponentType componentType;

    private List<LineItemDetailsDTO> lineItemDetailsDTOList;

    private List<UnbilledTripDTO> unbilledTripDTOList;

    private List<UnbilledConsignmentDTO> unbilledConsignmentDTOList;
}
