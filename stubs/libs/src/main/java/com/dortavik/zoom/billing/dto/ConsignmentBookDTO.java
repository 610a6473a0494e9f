// Stand-in for the zoom-billing library's ConsignmentBookDTO: a consignment book (JSON).
package com.dortavik.zoom.billing.dto;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ConsignmentBookDTO {

  private Long id;
  private String cnote;
  private String consigneeName;
  private String consignorName;
  private String originCity;
  private String destinationCity;
  private Long bookingTimestamp;
  private Long deliveryTimestamp;
  private BigDecimal totalCharges;
}
