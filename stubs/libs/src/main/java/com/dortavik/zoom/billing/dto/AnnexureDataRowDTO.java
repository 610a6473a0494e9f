// Stand-in for the zoom-billing library's AnnexureDataRowDTO: request for one consignment's annexure row (JSON).
package com.dortavik.zoom.billing.dto;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AnnexureDataRowDTO {

  private String annexureCode;
  private Long cnBookId;
  private Map<String, String> invoicingFieldsInAnnexure;
}
