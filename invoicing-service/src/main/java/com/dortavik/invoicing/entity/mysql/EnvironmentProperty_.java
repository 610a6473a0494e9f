/*
 * JPA static metamodel for EnvironmentProperty, used in Criteria queries. It extends no base
 * metamodel, so id is declared here rather than inherited.
 */
package com.dortavik.invoicing.entity.mysql;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(EnvironmentProperty.class)
public abstract class EnvironmentProperty_ {

  public static volatile SingularAttribute<EnvironmentProperty, String> name;
  public static volatile SingularAttribute<EnvironmentProperty, Long> id;
  public static volatile SingularAttribute<EnvironmentProperty, Boolean> isActive;
  public static volatile SingularAttribute<EnvironmentProperty, String> value;
}
