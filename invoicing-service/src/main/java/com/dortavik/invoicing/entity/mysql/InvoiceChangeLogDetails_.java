/*
 * JPA static metamodel for InvoiceChangeLogDetails, with one attribute per mapped column for
 * type-checked Criteria queries. The provider assigns these volatile fields at startup, so they
 * are null if read earlier.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity_;

import java.math.BigDecimal;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceChangeLogDetails.class)
public abstract class InvoiceChangeLogDetails_ extends BaseAuditableEntity_ {

  public static volatile SingularAttribute<InvoiceChangeLogDetails, BigDecimal> amount;
  public static volatile SingularAttribute<InvoiceChangeLogDetails, String> invoiceNumber;
  public static volatile SingularAttribute<InvoiceChangeLogDetails, String> changeLogId;
  public static volatile SingularAttribute<InvoiceChangeLogDetails, String> cnBookId;
}
