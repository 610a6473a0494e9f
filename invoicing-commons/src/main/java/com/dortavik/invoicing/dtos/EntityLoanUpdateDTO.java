/*
 * Requests a status change for a batch of entity identifiers, optionally tied to a loan id.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.EntityLoanStatus;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotEmpty;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EntityLoanUpdateDTO {
  @NotEmpty(message = "identifiers are mandatory")
  private List<String> entityIdentifiers;
  /**
   * This field is unconstrained, so it can still be null after validation passes.
   */
  private EntityLoanStatus toStatus;
  private String loanId;

}
