/*
 * Holds the static metamodel references that the JPA provider binds at startup for typed Criteria
 * queries on InvoiceTemplate.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceTemplate.class)
public abstract class InvoiceTemplate_ extends BaseServiceSegregator_ {

  public static volatile SingularAttribute<InvoiceTemplate, String> clientCode;
  public static volatile SingularAttribute<InvoiceTemplate, String> fileName;
  /**
   * This is declared as Boolean because generic type arguments cannot be primitive, even though
   * the entity field is a boolean.
   */
  public static volatile SingularAttribute<InvoiceTemplate, Boolean> isCustom;
  public static volatile SingularAttribute<InvoiceTemplate, String> invoiceTemplateName;

}
