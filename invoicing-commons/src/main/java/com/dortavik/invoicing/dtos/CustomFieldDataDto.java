/*
 * Holds one named custom field and its text value; Lombok supplies getters, setters, builder, both
 * constructors and toString.
 */
package com.dortavik.invoicing.dtos;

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
public class CustomFieldDataDto {

  private String fieldName;
  private String fieldValue;
}
