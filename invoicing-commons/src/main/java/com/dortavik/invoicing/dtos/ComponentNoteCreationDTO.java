/*
 * Holds the input for creating a component note; Lombok supplies accessors, toString and a
 * builder.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ComponentNoteCreationDTO {

    private String componentId;

    /**
     * BigDecimal keeps the amount exact.
     */
    private BigDecimal componentAmount;

    private String reason;

    private String remarks;
}
