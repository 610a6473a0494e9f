/*
 * Holds one cess entry: its code, CessType and display name, a percentage and an amount, how the
 * amount applies, and invoice display settings. Lombok supplies the builder, both constructors,
 * accessors and toString.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.CessType;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ApplicableCessDTO {

    private String              code;
    private CessType            type;
    private String              displayName;
    private BigDecimal          percentage;
    private BigDecimal          amount;
    private CessType.AmountApplicabilityType         applicabilityType;
    /**
     * Boxed Boolean, so besides true or false it can be null.
     */
    private Boolean             invoiceVisibility;
    private String              invoiceDisplayText;

}
