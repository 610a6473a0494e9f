/*
 * Mutable invoice message adding charges, booking time, demand and client fields to BaseMessage;
 * Lombok generates accessors, a builder and constructors that cover only these own fields.
 */
package com.dortavik.invoicing.payload;

import com.dortavik.invoicing.events.payload.BaseMessage;

import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class PrimeRetailInvoicePayload extends BaseMessage {

  private BigDecimal totalCharges;
  private Long bookingTimestamp;
  private String demandId;
  /**
   * Boxed, so when it is unset it stays null rather than false.
   */
  private Boolean proFormaInvoice;
  private String clientCode;
  private String clientAddressHash;
}
