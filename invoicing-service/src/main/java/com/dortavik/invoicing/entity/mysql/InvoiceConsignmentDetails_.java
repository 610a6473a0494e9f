/*
 * JPA static metamodel for InvoiceConsignmentDetails, letting criteria queries name its four
 * columns with checked types. The provider fills these static fields when the persistence unit
 * starts, and the inherited component attributes come from InvoiceComponent_.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceConsignmentDetails.class)
public abstract class InvoiceConsignmentDetails_ extends InvoiceComponent_ {

	public static volatile SingularAttribute<InvoiceConsignmentDetails, BigDecimal> outstandingAmount;
	public static volatile SingularAttribute<InvoiceConsignmentDetails, String> cnBookId;
	public static volatile SingularAttribute<InvoiceConsignmentDetails, BigDecimal> baseAmount;
	public static volatile SingularAttribute<InvoiceConsignmentDetails, ComponentStatus> status;

}
