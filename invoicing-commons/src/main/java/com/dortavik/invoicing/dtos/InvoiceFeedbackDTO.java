/*
 * Pairs feedback text with a document number, author and creation time; @Data also supplies
 * equals, hashCode and setters.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class InvoiceFeedbackDTO {
  private String documentNumber;
  private String feedback;
  private String createdBy;
  private Long createdAt;
}
