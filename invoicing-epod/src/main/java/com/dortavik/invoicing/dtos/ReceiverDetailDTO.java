/*
 * Holds a receiver's email and phone number as plain strings with no format checks, and Lombok
 * supplies a builder and accessors.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Builder
@Getter
@Setter
@NoArgsConstructor
@ToString
public class ReceiverDetailDTO {

  private String email;
  private String phoneNumber;

}
