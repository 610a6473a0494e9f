/*
 * JPA static metamodel for InvoiceLineItemDetails, filled by the provider at startup for
 * type-checked criteria queries. Attachments is typed as String, because the column holds the
 * comma-joined text, so queries on it match against that whole string rather than against single
 * URLs.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceLineItemDetails.class)
public abstract class InvoiceLineItemDetails_ extends InvoiceComponent_ {

	public static volatile SingularAttribute<InvoiceLineItemDetails, String> attachments;
	public static volatile SingularAttribute<InvoiceLineItemDetails, BigDecimal> outstandingAmount;
	public static volatile SingularAttribute<InvoiceLineItemDetails, String> lineItemId;
	public static volatile SingularAttribute<InvoiceLineItemDetails, String> description;
	public static volatile SingularAttribute<InvoiceLineItemDetails, BigDecimal> baseAmount;
	public static volatile SingularAttribute<InvoiceLineItemDetails, ComponentStatus> status;

}
