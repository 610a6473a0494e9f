/*
 * Gathers the data for one retail invoice request: amounts with a GST split, the company's and
 * client's tax and address details, consignor and consignee parties, and the booked cnote with its
 * movement, type and service. Lombok supplies the builder, accessors, constructors and toString.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.zoom.enums.CNMovementType;
import com.dortavik.zoom.billing.enums.CnoteType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.math.BigDecimal;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class RetailInvoiceRequestDTO {
    private BigDecimal baseInvoiceAmount;
    /**
     * No arithmetic here links the tax parts, base amount and totalAmount; any consistency rests
     * with whoever fills them.
     */
    private BigDecimal igst;
    private BigDecimal sgst;
    private BigDecimal ugst;
    private BigDecimal cgst;
    private BigDecimal totalAmount;
    private String dortavikGst;
    private String dortavikIsoState;
    private String dortavikAddress;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    private Boolean registered;
    private String clientCode;
    private String consignorName;
    private String consignorAddress;
    private String consignorStateIsoCode;
    private String consigneeName;
    private String consigneeAddress;
    private String consigneeStateIsoCode;
    private String billingPinCode;
    private String paymentMode;
    private String clientGst;
    private String clientPan;
    private String cnote;
    private CNMovementType cnMovementType;
    private CnoteType cnoteType;
    private String cnBookId;
    private ServiceType serviceType;
    private Long bookingTimestamp;
}
