/*
 * Describes one trip not yet billed, covering client, route, states, vehicle, dates, amounts and
 * notes, with Lombok getters, setters and toString.
 */
package com.dortavik.invoicing.dtos;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UnbilledTripDTO {
    private Long tripBookId;
    private String clientCode;
    private String clientName;
    private String contractRouteCode;
    private String route;
    private String routeCities;
    private String fromStateCode;
    private String toStateCode;
    private String tripId;
    private String tripType;
    private Long tripStartDate;
    private Long tripEndDate;
    private String vehicleNumber;
    private String vehicleType;
    private String freightType;
    private BigDecimal preTaxAmount;
    private BigDecimal baseFreight;
    private BigDecimal nonFreight;
    private Long lastEditedDate;
    private String clientAddressHash;
    /**
     * Nests another UnbilledTripDTO for the return trip; the generated toString prints it inline,
     * so output includes the nested trip's fields.
     */
    private UnbilledTripDTO returnTrip;
    private String noteRemarks;
    private String noteReason;
    private String invoiceGroup;
    
}
