/*
 * JPA static metamodel for JodaLocalTimeAsMillis, whose mutable handle the persistence provider
 * sets for typed criteria queries.
 */
package com.dortavik.invoicing.entity.hibernate.usertype;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JodaLocalTimeAsMillis.class)
public abstract class JodaLocalTimeAsMillis_ {

	public static volatile SingularAttribute<JodaLocalTimeAsMillis, Boolean> mutable;

}
