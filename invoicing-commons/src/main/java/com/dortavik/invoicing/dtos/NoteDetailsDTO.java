/*
 * Bundles an invoice number and types, both parties' GSTIN, address and PAN, the tax percentages,
 * the base amount, and a note's line items and unbilled trips.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
public class NoteDetailsDTO {

    private String invoiceNumber;
    private String invoiceType;
    private String serviceType;
    private String clientCode;
    private BigDecimal baseInvoiceAmount;
    private Double igstPercent;
    private Double ugstPercent;
    private Double cgstPercent;
    private Double sgstPercent;
    private String dortavikGstin;
    private String dortavikAddress;
    private String dortavikPan;
    private String clientGstin;
    private String clientAddress;
    private String clientPan;
    private String placeOfSupply;
    private String url;
    private String dortavikHscCode;
    private String componentType;

    List<LineItemDetailsDTO> lineItemDetailsDTOList;

    List<UnbilledTripDTO> unbilledTripDTOList;
}
