/*
 * Static JPA metamodel for InvoiceTripDetails that gives typed attribute handles for Criteria
 * queries; inherited component attributes come from InvoiceComponent_.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceTripDetails.class)
public abstract class InvoiceTripDetails_ extends InvoiceComponent_ {

    /**
     * The persistence provider assigns these static fields when the persistence unit starts, and
     * they are null before that.
     */
    public static volatile SingularAttribute<InvoiceTripDetails, BigDecimal> outstandingAmount;
    public static volatile SingularAttribute<InvoiceTripDetails, String> documentsUrl;
    public static volatile SingularAttribute<InvoiceTripDetails, String> tripId;
    public static volatile SingularAttribute<InvoiceTripDetails, BigDecimal> baseAmount;
    public static volatile SingularAttribute<InvoiceTripDetails, ComponentStatus> status;
}
