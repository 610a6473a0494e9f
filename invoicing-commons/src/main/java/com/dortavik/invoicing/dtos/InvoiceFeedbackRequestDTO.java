/*
 * Incoming feedback whose three fields carry @NotNull, which only takes effect where Bean
 * Validation runs; empty strings still pass it.
 */
package com.dortavik.invoicing.dtos;

import javax.validation.constraints.NotNull;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class InvoiceFeedbackRequestDTO {
  @NotNull
  private String feedback;
  @NotNull
  private String createdBy;
  @NotNull
  private String documentNumber;
}
