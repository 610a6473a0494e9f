/*
 * Holds one trip's invoicing data with Lombok accessors and constructors: ids, billed and current
 * amounts with a difference and note type, client, route and vehicle details, and departure and
 * arrival times.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.invoicing.enums.NoteType;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class InvoiceTripBookDTO {

    private String tripBookId;

    private String tripId;

    private BigDecimal billedAmount;

    private BigDecimal currentAmount;

    /**
     * This value is stored as given, and nothing here derives it from the two amounts above or
     * keeps them in step.
     */
    private BigDecimal difference;

    private NoteType noteType;

    private String tripClientCode;

    private String parentCode;

    private String clientName;

    private ServiceType serviceType;

    private TripType routeType;

    private FreightType freightType;

    private String clientRoute;

    private String contractRoute;

    private String vehicleNumber;

    private String vehicleType;

    private Long departureTimestamp;

    private Long arrivalTimestamp;

}
