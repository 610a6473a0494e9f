/*
 * Ties a trip id to a document URL, an auth key and a ComponentStatus. Lombok's generated toString
 * prints every field, authKey included.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.ComponentStatus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ComponentDocumentUpdateDTO {

  private String tripId;
  private String documentUrl;
  private String authKey;
  private ComponentStatus componentStatus;
}
