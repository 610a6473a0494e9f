/*
 * Describes one share of a split: a BigDecimal ratio paired with a billing state, state code,
 * address hash and GSTIN.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class SplitRequestDTO {
    
    private BigDecimal ratio;
    private String billingState;
    private String billingStateCode;
    private String billingAddressHash;
    private String gstin;
    
}
