/*
 * Lombok-generated data holder pairing one document number with its invoice feedback entries,
 * built by builder or constructors.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InvoiceFeedbackListDTO {
    private String documentNumber;
    private List<InvoiceFeedbackDTO> feedbackDTOs;
}
