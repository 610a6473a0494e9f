/*
 * Records one trip-book change: its time, amount difference, property and billing-component change
 * entries, and note type.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.prime.billing.dto.ChangeLogDTO;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TripBookChangeLogDTO {
    
    /**
     * The generated all-args constructor takes fields in this declaration order, so reordering
     * them changes its parameter order.
     */
    private Long createdAt;
    private BigDecimal difference;
    private List<ChangeLogDTO.PropertyChangeLog> propertyChangeLogs;
    private List<ChangeLogDTO.BillingComponentChangeLog> billingComponentChangeLogs;
    private NoteType noteType;
}
