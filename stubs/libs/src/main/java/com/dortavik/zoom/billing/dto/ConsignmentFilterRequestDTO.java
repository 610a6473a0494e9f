// Stand-in for the zoom-billing library's ConsignmentFilterRequestDTO: filters for unbilled consignments (request JSON).
package com.dortavik.zoom.billing.dto;

import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ConsignmentFilterRequestDTO {

  private List<String> clientCodes;
  private List<CnBookStatus> statuses;
  private Boolean podAvailable;
  private Long createdFrom;
  private Long createdTo;
}
