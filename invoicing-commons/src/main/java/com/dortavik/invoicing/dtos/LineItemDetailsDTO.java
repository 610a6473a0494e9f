/*
 * Describes one line item: an id, text, an amount with a separate formatted string, and note
 * remarks and reason.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class LineItemDetailsDTO {

    private String lineItemId;
    private String description;
    private BigDecimal amount;
    /**
     * This string is kept apart from amount, and nothing here keeps the two in step.
     */
    private String formattedAmount;
    private String noteRemarks;
    private String noteReason;
}
