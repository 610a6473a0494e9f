/*
 * JPA static metamodel for DispatchDetails. Each field names one persistent attribute for
 * type-checked Criteria queries, and the audit attributes come from BaseAuditableEntity_.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity_;
import com.dortavik.invoicing.enums.CourierName;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(DispatchDetails.class)
public abstract class DispatchDetails_ extends BaseAuditableEntity_ {

  /**
   * The persistence provider assigns these volatile fields when the persistence unit starts, so
   * they are null before then.
   */
  public static volatile SingularAttribute<DispatchDetails, Date> dispatchDate;
  public static volatile SingularAttribute<DispatchDetails, CourierName> courierName;
  public static volatile SingularAttribute<DispatchDetails, String> courierAwnNumber;
  public static volatile SingularAttribute<DispatchDetails, Invoice> invoice;
  public static volatile SingularAttribute<DispatchDetails, Note> note;
}
