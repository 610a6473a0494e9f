/*
 * Wraps a single string read from JSON under the capitalised key "Message". Jackson ignores any
 * other keys in the payload.
 */
package com.dortavik.invoicing.dtos.sales.playbook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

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
public class InvoiceVerificationMessage {
   /**
    * This binds the field to "Message" rather than the lowercase name Jackson would take from the
    * getter getMessage.
    */
   @JsonProperty("Message")
   private String Message;
}
