/*
 * Holds four tax percentage values for one CN book id, creatable through the builder, setters or
 * either constructor.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class FranchiseMISDetailsDTO {

    private String cnBookId;

    /**
     * BigDecimal keeps each rate's decimal digits exact.
     */
    private BigDecimal igstPercent;

    private BigDecimal sgstPercent;

    private BigDecimal cgstPercent;

    private BigDecimal ugstPercent;
}
