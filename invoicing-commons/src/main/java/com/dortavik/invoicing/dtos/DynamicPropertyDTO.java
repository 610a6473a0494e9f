/*
 * Pairs a DynamicPropertyType with a string value and an active flag.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.DynamicPropertyType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class DynamicPropertyDTO {

  private DynamicPropertyType type;
  private String value;
  /**
   * This Boolean is boxed, so it may be null; Lombok names its getter getIsActive.
   */
  private Boolean isActive;
}
