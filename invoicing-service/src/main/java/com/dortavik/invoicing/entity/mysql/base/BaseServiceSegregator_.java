/*
 * Static metamodel of BaseServiceSegregator; serviceType lets Criteria queries match rows by
 * business, alongside the inherited audit and id attributes.
 */
package com.dortavik.invoicing.entity.mysql.base;

import com.dortavik.cms.constants.ServiceType;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static metamodel for BaseServiceSegregator.
 */
@StaticMetamodel(BaseServiceSegregator.class)
public abstract class BaseServiceSegregator_ extends BaseAuditableEntity_ {

  public static volatile SingularAttribute<BaseServiceSegregator, ServiceType> serviceType;
}
