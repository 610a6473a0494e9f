/*
 * Groups property and billing-component change logs under one createdAt value, with a BigDecimal
 * difference and a NoteType. Lombok makes the builder, constructors and accessors but no toString.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.zoom.billing.dto.ChangeLogDTO;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CNBookChangeLogDTO {

  private Long createdAt;
  private List<ChangeLogDTO.PropertyChangeLog> propertyChangeLogs;
  private List<ChangeLogDTO.BillingComponentChangeLog> billingComponentChangeLogs;
  private BigDecimal difference;
  private NoteType noteType;

}
