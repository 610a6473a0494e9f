/*
 * Carries one invoice's collection data: its number, type, status, client and service type, the
 * pre-tax and post-tax amounts with their tax parts, and time and author fields. Lombok generates
 * the builder, both constructors, the getters and setters and toString. Jackson skips unknown JSON
 * properties when reading it.
 */
package com.dortavik.invoicing.dtos.collections;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.enums.InvoiceType;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseCollectionsDTO {

    private String invoiceNumber;
    private InvoiceType type;
    /**
     * The amounts are stored exactly as set; the class derives none of them from the others.
     */
    private BigDecimal preTaxAmount;
    private BigDecimal igst;
    private BigDecimal sgst;
    private BigDecimal cgst;
    private BigDecimal ugst;
    private BigDecimal postTaxAmount;
    private InvoiceStatus status;
    private String clientCode;
    private ServiceType serviceType;
    private Long createdAt;
    private Long approvedAt;
    private Long dueDate;
    private String createdBy;
}
