/*
 * Carries a verification event name, a timestamp and the invoice numbers the event applies to.
 * Jackson skips unknown JSON fields, so extra properties do not make deserialisation fail.
 */
package com.dortavik.invoicing.dtos.sales.playbook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.invoicing.enums.InvoiceVerificationEvent;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvoiceVerificationEventDTO {
   private List<String> invoiceNumbers;
   /**
    * This is a boxed Long, so a missing timestamp stays null instead of becoming zero.
    */
   private Long timestamp;
   private InvoiceVerificationEvent eventName;
}
