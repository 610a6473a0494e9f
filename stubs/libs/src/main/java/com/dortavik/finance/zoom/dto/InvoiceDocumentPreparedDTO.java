// Stand-in for the finance library's InvoiceDocumentPreparedDTO: tells zoom an invoice document is ready.
package com.dortavik.finance.zoom.dto;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InvoiceDocumentPreparedDTO {

  private String cnote;
  private String encodedUrl;
}
