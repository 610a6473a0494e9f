/*
 * Carries a client's code, address, GST and PAN as plain strings, with Lombok's builder,
 * constructors and accessors but no toString.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClientBillingDTO {
  private String clientCode;
  private String clientAddress;
  private String clientGST;
  private String clientPan;
}
