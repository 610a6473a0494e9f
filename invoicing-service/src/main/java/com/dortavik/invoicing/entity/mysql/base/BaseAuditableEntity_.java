/*
 * JPA static metamodel of the audit columns, which lets Criteria queries refer to them in a
 * type-safe way. It extends BaseEntity_, so id is reachable too; the provider fills these fields
 * at startup.
 */
package com.dortavik.invoicing.entity.mysql.base;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for BaseAuditableEntity.
 */
@StaticMetamodel(BaseAuditableEntity.class)
public abstract class BaseAuditableEntity_ extends BaseEntity_ {

  public static volatile SingularAttribute<BaseAuditableEntity, Date> createdAt;
  public static volatile SingularAttribute<BaseAuditableEntity, Date> updatedAt;
  public static volatile SingularAttribute<BaseAuditableEntity, String> createdBy;
  public static volatile SingularAttribute<BaseAuditableEntity, String> updatedBy;
}
