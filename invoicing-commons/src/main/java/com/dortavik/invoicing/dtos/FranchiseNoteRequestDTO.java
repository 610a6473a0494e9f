/*
 * Carries an amount and the change log ids it applies to for one CN book, filled through setters.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class FranchiseNoteRequestDTO {

    private String cnBookId;
    private List<Long> changeLogIds;
    private BigDecimal amount;
}
