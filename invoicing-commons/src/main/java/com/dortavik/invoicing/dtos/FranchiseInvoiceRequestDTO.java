/*
 * Carries the inputs for a franchise invoice: a base amount, client, state, book and consignment
 * note identifiers, plus movement and note types. With no no-arg constructor, instances come from
 * the builder.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.finance.zoom.enums.CNMovementType;
import com.dortavik.zoom.billing.enums.CnoteType;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@ToString
@Getter
@Setter
public class FranchiseInvoiceRequestDTO {

    /**
     * BigDecimal keeps the amount's decimal digits exact.
     */
    private BigDecimal baseInvoiceAmount;
    private String clientCode;
    private String dortavikState;
    private String cnBookId;
    private String cnote;
    private CNMovementType cnMovementType;
    private CnoteType cnoteType;

}
