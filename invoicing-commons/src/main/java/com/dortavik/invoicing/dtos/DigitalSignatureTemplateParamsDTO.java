/*
 * Holds a named signature field's four float coordinates and its page; Lombok's @Data adds
 * accessors plus value-based equals and hashCode.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.finance.enums.SignaturePage;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class DigitalSignatureTemplateParamsDTO {

  private String fieldName;
  private float llx;
  private float lly;
  private float urx;
  private float ury;
  private SignaturePage signaturePage;
}
