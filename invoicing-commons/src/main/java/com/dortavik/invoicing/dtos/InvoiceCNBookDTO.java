/*
 * Mutable row for one consignment note booking: parties, route, booking and delivery times, billed
 * and current amounts, and a note type.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.NoteType;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class InvoiceCNBookDTO {

  private String cnBookId;

  private String cnote;

  private String consignorName;

  private String consigneeName;

  private String origin;

  private String destination;

  /**
   * Boxed Long, so an unset time is null rather than zero.
   */
  private Long bookingTimestamp;

  private Long deliveryTimestamp;

  private BigDecimal billedAmount;

  private BigDecimal currentAmount;

  /**
   * Stored as given; nothing here derives it from the billed and current amounts.
   */
  private BigDecimal difference;

  private NoteType noteType;
}
