/*
 * Maps the invoice_trip_details table as a joined subtype of InvoiceComponent, so each row shares
 * its id with the parent component row. Each row holds one trip's base and outstanding amounts, a
 * status and an optional documents link.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok's builder covers only the five fields declared in this class, so inherited component
 * fields are not set through it.
 */
@Entity
@Table(name = "invoice_trip_details")
@PrimaryKeyJoinColumn(name = "id")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InvoiceTripDetails extends InvoiceComponent {

    @Column(name = "trip_id", nullable = false)
    private String tripId;

    @Column(name = "base_amount", nullable = false)
    private BigDecimal baseAmount;

    @Column(name = "outstanding_amount", nullable = false)
    private BigDecimal outstandingAmount;

    /**
     * Stored by enum constant name, so renaming a ComponentStatus constant leaves older rows
     * matching no constant.
     */
    @Column(name = "status", nullable = false)
    @Enumerated(EnumType.STRING)
    private ComponentStatus status;

    @Column(name = "documents_url")
    private String documentsUrl;

    /**
     * Exposes only getTripId, so a result typed to this interface carries just the trip id.
     */
    public interface ProjectTripId {

        String getTripId();
    }
}
