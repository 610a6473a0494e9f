/*
 * Wraps loan detail DTOs so a batch travels as one object; validation rejects a null or empty
 * collection.
 */
package com.dortavik.invoicing.dtos;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EntityLoanWrapper {
  @NotEmpty(message = "empty list")
  private Collection<EntityLoanDetailDTO> dtoWrapper;
}
