/*
 * JPA static metamodel for JodaDateTimeAsMillis; the persistence provider fills the mutable
 * attribute handle for typed criteria queries.
 */
package com.dortavik.invoicing.entity.hibernate.usertype;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(JodaDateTimeAsMillis.class)
public abstract class JodaDateTimeAsMillis_ {

	public static volatile SingularAttribute<JodaDateTimeAsMillis, Boolean> mutable;

}
