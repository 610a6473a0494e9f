/*
 * Describes one named form field: its enum key, label, integer position and value as text, with a
 * Lombok builder alongside setters and both constructors.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.ElectronicProofOfDeliveryFormKey;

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
public class MetadataDTO {

  private ElectronicProofOfDeliveryFormKey name;
  private String displayName;
  private Integer sequence;
  private String value;
}
