/*
 * JPA static metamodel for InvoiceSequence, with inherited base attributes coming from
 * BaseEntity_. The sequence attribute is declared as Long although the entity field is a primitive
 * long, because generic type arguments must be reference types.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseEntity_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceSequence.class)
public abstract class InvoiceSequence_ extends BaseEntity_ {

	public static volatile SingularAttribute<InvoiceSequence, String> financialYear;
	public static volatile SingularAttribute<InvoiceSequence, Long> sequence;
	public static volatile SingularAttribute<InvoiceSequence, String> businessCode;
	public static volatile SingularAttribute<InvoiceSequence, String> clientType;
	public static volatile SingularAttribute<InvoiceSequence, String> invoiceIssuer;
	public static volatile SingularAttribute<InvoiceSequence, String> stateCode;
	public static volatile SingularAttribute<InvoiceSequence, String> type;

}
