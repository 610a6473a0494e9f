// Stand-in for the zoom-billing library's UnbilledConsignmentDTO: an unbilled consignment (JSON; also stored in Mongo).
package com.dortavik.zoom.billing.dto;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UnbilledConsignmentDTO {

  private String cnBookId;
  private String clientCode;
  private String clientAddressHash;
  private String fromStateCode;
  private String toStateCode;
  private BigDecimal preTaxAmount;
  private Long bookingTimestamp;
  private Long deliveryTimestamp;
  private String noteRemarks;
  private String noteReason;
}
