/*
 * Holds the invoice amount, created date and dispatch date as preformatted strings; with no
 * @ToString, toString falls back to Object's default.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DispatchEmailDetailsDTO {

    private String formattedInvoiceAmount;

    private String formattedCreatedDate;

    private String formattedDispatchDate;
}
