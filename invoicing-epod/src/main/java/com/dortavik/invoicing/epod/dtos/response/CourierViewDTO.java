/*
 * Courier view response: a list of sections, kept in list order, plus a count of rejections still
 * left.
 */
package com.dortavik.invoicing.epod.dtos.response;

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
public class CourierViewDTO {

  private List<CourierSectionDTO> sectionList;

  private Integer rejectionsLeft;

}
