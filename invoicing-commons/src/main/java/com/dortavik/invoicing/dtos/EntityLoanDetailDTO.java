/*
 * Holds one entity's loan request (identifier, target loan status, asset URL and requester), each
 * checked by Bean Validation. Lombok generates accessors, equals/hashCode, a builder and both
 * constructors.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.EntityLoanStatus;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.NotBlank;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class EntityLoanDetailDTO {
  @NotBlank(message = "entity identifier is mandatory")
  private String entityIdentifier;
  @NotNull(message = "status is mandatory")
  private EntityLoanStatus status;
  @NotBlank(message = "asset url is mandatory")
  private String assetUrl;
  /**
   * This field has no constraint, so validation accepts a null or blank value.
   */
  private String podUrl;
  @NotBlank(message = "requested by is mandatory")
  private String requestedBy;
}
