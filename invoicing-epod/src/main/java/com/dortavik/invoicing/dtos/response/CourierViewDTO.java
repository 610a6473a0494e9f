/*
 * Forms the courier view response: an ordered list of sections plus a count of rejections left,
 * held as an Integer that may be null.
 */
package com.dortavik.invoicing.dtos.response;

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
public class CourierViewDTO {

  private List<CourierSectionDTO> sectionList;
  private Integer rejectionsLeft;

}
