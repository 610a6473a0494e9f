/*
 * JPA static metamodel for EmailTemplate. It names its five string attributes for Criteria queries
 * and inherits the audit ones through BaseAuditableEntity_. The provider sets the fields at
 * startup.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(EmailTemplate.class)
public abstract class EmailTemplate_ extends BaseAuditableEntity_ {

  public static volatile SingularAttribute<EmailTemplate, String> code;
  public static volatile SingularAttribute<EmailTemplate, String> subject;
  public static volatile SingularAttribute<EmailTemplate, String> replyToEmailList;
  public static volatile SingularAttribute<EmailTemplate, String> body;
  public static volatile SingularAttribute<EmailTemplate, String> fromEmail;
}
