/*
 * Mutable holder pairing a list of metadata entries with the id of a form and the id of its state.
 */
package com.dortavik.invoicing.epod.dtos;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class FormDataDTO {

  private List<MetadataDTO> metadataDTOList;

  private Long formId;

  private Long stateId;

}
