/*
 * Describes one section of a courier view: a CourierViewSection value, a separate display name
 * string and the metadata entries shown under it, with Lombok accessors.
 */
package com.dortavik.invoicing.dtos.response;

import com.dortavik.invoicing.dtos.MetadataDTO;
import com.dortavik.invoicing.enums.CourierViewSection;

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
public class CourierSectionDTO {

  private List<MetadataDTO> metadataDTOList;
  private CourierViewSection section;
  private String sectionName;
}
