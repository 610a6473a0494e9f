/*
 * Gathers the input for one manually entered invoice, with Lombok accessors and constructors. It
 * holds party names, states, addresses, tax and PAN ids, place of supply, date, amounts, tax
 * splits, line items and uploaded files.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.web.multipart.MultipartFile;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ManualInvoiceDTO {

    private String clientCode;

    private String clientName;

    private String dortavikState;

    private String clientState;

    private String clientAddressHash;

    private String clientAddress;

    private BigDecimal clientGstPercentage;

    private String dortavikGst;

    private String clientGst;

    private String dortavikPan;

    private String clientPan;

    private String dortavikHsc;

    private String placeOfSupply;

    private Long invoiceDate;

    // base amount for the invoice before tax
    private BigDecimal baseAmount;

    /**
     * This value is stored alongside baseAmount and the tax fields, and no sum is computed here.
     */
    private BigDecimal totalAmount;

    private BigDecimal igst;

    private BigDecimal sgst;

    private BigDecimal cgst;

    private BigDecimal ugst;

    private List<LineItemDetailsDTO> descriptions;

    /**
     * These are Spring multipart uploads, and the field is null rather than empty when never set.
     */
    private MultipartFile [] attachments;

    private BigDecimal manualGstPercentage;
}
