/*
 * One section of the courier view: an enum value saying which section it is, a separate display
 * name, and the metadata entries listed under it.
 */
package com.dortavik.invoicing.epod.dtos.response;

import com.dortavik.invoicing.epod.dtos.MetadataDTO;
import com.dortavik.invoicing.enums.CourierViewSection;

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
public class CourierSectionDTO {

  private List<MetadataDTO> metadataDTOList;

  private CourierViewSection section;

  private String sectionName;

}
