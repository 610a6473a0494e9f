/*
 * JPA static metamodel for InvoiceComponent. Its two attributes, plus the audit ones from
 * BaseAuditableEntity_, let Criteria queries filter components by type or by invoice.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceComponent.class)
public abstract class InvoiceComponent_ extends BaseAuditableEntity_ {

  public static volatile SingularAttribute<InvoiceComponent, ComponentType> componentType;
  public static volatile SingularAttribute<InvoiceComponent, Invoice> invoice;
}
