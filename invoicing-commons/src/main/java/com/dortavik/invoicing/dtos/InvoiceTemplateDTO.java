/*
 * Invoice template description created through its Lombok builder, with no no-argument
 * constructor.
 */
package com.dortavik.invoicing.dtos;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Builder
public class InvoiceTemplateDTO {
  /**
   * Lombok names these accessors isCustom() and setCustom().
   */
  @Getter
  @Setter
  private boolean isCustom;
  @Getter
  @Setter
  private Long invoiceTemplateId;
  @Getter
  @Setter
  private String invoiceTemplateName;
  @Getter
  @Setter
  private String category;
  @Getter
  @Setter
  private String code;
}
