/*
 * Names an invoice by its number, a target verification status and remarks, with Lombok accessors
 * and toString.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.VerificationStatus;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class InvoiceVerificationRequestDto {

    private String invoiceNumber;
    private VerificationStatus toStatus;
    private String remarks;
}
