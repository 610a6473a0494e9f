/*
 * JPA static metamodel for BaseMongoDoc, giving typed references to its audit attributes for
 * criteria queries instead of plain string field names.
 */
package com.dortavik.invoicing.entity.mongo.base;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(BaseMongoDoc.class)
public abstract class BaseMongoDoc_ {

	/**
	 * The JPA provider fills in these static fields at startup, so they stay null until it has
	 * done so.
	 */
	public static volatile SingularAttribute<BaseMongoDoc, Long> createdAt;
	public static volatile SingularAttribute<BaseMongoDoc, String> updatedBy;
	public static volatile SingularAttribute<BaseMongoDoc, String> createdBy;
	public static volatile SingularAttribute<BaseMongoDoc, Long> updatedAt;

}
