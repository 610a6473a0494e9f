/*
 * Carries a form's metadata entries together with the numeric ids of the form and its state, with
 * Lombok generating accessors, constructors and toString.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class FormDataDTO {

   private List<MetadataDTO> metadataDTOList;
   private Long formId;
   private Long stateId;
}
