/*
 * Typed attribute handles that let JPA Criteria queries refer to AbstractEntity's fields without
 * string names. The JPA provider assigns these static fields when the persistence unit starts, and
 * until then they are null, so they cannot be used before bootstrap.
 */
package com.dortavik.invoicing.entity.hibernate;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

import org.joda.time.DateTime;

@StaticMetamodel(AbstractEntity.class)
public abstract class AbstractEntity_ {
	
	public static volatile SingularAttribute<AbstractEntity, Long> sessionUserId;
    public static volatile SingularAttribute<AbstractEntity, Long> lastUpdatedBy;
    public static volatile SingularAttribute<AbstractEntity, Integer> recordVersionNumber;
    public static volatile SingularAttribute<AbstractEntity, Long> createdBy;
    public static volatile SingularAttribute<AbstractEntity, DateTime> createdTimestamp;
    public static volatile SingularAttribute<AbstractEntity, Boolean> isActive;
    public static volatile SingularAttribute<AbstractEntity, DateTime> updatedTimestamp;
}
