/*
 * One form field entry: an enum key naming it, a display label, a sequence number and its value
 * kept as a string; Lombok adds a builder.
 */
package com.dortavik.invoicing.epod.dtos;

import com.dortavik.invoicing.epod.enums.ElectronicProofOfDeliveryFormKey;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MetadataDTO {

  private ElectronicProofOfDeliveryFormKey name;

  private String displayName;

  private Integer sequence;

  private String value;

}
