package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;

/**
 * A reason offered when raising a note; only active ones are listed.
 */
@Entity
@Table(name = "note_reason")
@Getter
public class NoteReason extends BaseAuditableEntity {

  @Column(name = "reason", nullable = false)
  private String reason;

  /**
   * For a primitive boolean named active, Lombok names the getter isActive().
   */
  @Column(name = "is_active", nullable = false)
  private boolean active;
}
