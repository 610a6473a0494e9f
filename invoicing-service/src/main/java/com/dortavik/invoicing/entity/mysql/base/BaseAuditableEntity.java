package com.dortavik.invoicing.entity.mysql.base;

import com.dortavik.finance.context.UserContext;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * Audit columns, filled from the clock and the current user's email on insert and update; a
 * creation time already set (a copied row) is kept.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class BaseAuditableEntity extends BaseEntity {

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "created_at", updatable = false)
  private Date createdAt;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "updated_at")
  private Date updatedAt;

  /**
   * updatable=false means later updates never rewrite created_at or created_by, even when the
   * fields change in memory.
   */
  @Column(name = "created_by", updatable = false)
  private String createdBy;

  @Column(name = "updated_by")
  private String updatedBy;

  @PrePersist
  protected void onCreate() {
    // onUpdate runs first so the branch below can copy its time and email. A new row gets
    // identical created and updated values.
    onUpdate();
    if (createdAt == null) {
      createdAt = updatedAt;
      createdBy = updatedBy;
    }
  }

  @PreUpdate
  protected void onUpdate() {
    updatedAt = new Date();
    updatedBy = UserContext.current().getEmail();
  }
}
