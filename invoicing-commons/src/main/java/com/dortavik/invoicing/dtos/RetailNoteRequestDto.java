/*
 * Pairs a booking id with a list of change-log ids and one amount, as a mutable Lombok value
 * object.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Builder
public class RetailNoteRequestDto {
    private String cnBookId;
    private List<Long> changeLogId;
    private BigDecimal amount;
}
