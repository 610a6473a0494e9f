/*
 * Static JPA metamodel of BaseEntity, filled by the provider, so Criteria queries can refer to id
 * in a type-safe way.
 */
package com.dortavik.invoicing.entity.mysql.base;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for BaseEntity.
 */
@StaticMetamodel(BaseEntity.class)
public abstract class BaseEntity_ {

  public static volatile SingularAttribute<BaseEntity, Long> id;
}
