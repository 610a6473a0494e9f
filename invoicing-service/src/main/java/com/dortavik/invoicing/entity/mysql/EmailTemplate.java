/*
 * Maps an email_template row, with subject, body, sender and reply-to list, found by its code.
 * Lombok generates only getters, so the fields are filled when the row is loaded; audit columns
 * and id are inherited.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;

/**
 * E-mail template looked up by code; replyToEmailList is kept as one string.
 */
@Entity
@Table(name = "email_template")
@Getter
public class EmailTemplate extends BaseAuditableEntity {

  @Column(name = "code", nullable = false)
  private String code;

  @Column(name = "subject")
  private String subject;

  @Column(name = "reply_to_email_list")
  private String replyToEmailList;

  @Column(name = "body")
  private String body;

  @Column(name = "from_email")
  private String fromEmail;
}
