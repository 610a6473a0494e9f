package com.dortavik.invoicing.entity.mysql.base;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;
import javax.persistence.PrePersist;

import lombok.Getter;
import lombok.Setter;

import org.hibernate.annotations.Filter;
import org.hibernate.annotations.FilterDef;
import org.hibernate.annotations.ParamDef;

/**
 * Rows owned by one business; ServiceAwareConfig enables serviceTypeFilter to show only the
 * current business's rows.
 */
@MappedSuperclass
@FilterDef(name = "serviceTypeFilter", parameters = @ParamDef(name = "service_type", type = "string"))
@Filter(name = "serviceTypeFilter", condition = "service_type = :service_type")
@Getter
@Setter
public abstract class BaseServiceSegregator extends BaseAuditableEntity {

  /**
   * Stored as the enum constant's name, the same string the filter's service_type parameter is
   * compared against.
   */
  @Enumerated(EnumType.STRING)
  @Column(name = "service_type")
  private ServiceType serviceType;

  /** A row saved without a service type belongs to the business of the current request. */
  @PrePersist
  protected void fillServiceType() {
    // The business context is read on every insert, even when serviceType is already set.
    BusinessContext businessContext = UserContext.current().getBusinessContext();
    // A value set before saving is kept. With no business context the column stays null, and SQL
    // never matches null with "=", so such a row never passes the filter.
    if (serviceType == null && businessContext != null) {
      // Every BusinessContext name must also be a ServiceType constant, or valueOf throws
      // IllegalArgumentException and the insert fails.
      serviceType = ServiceType.valueOf(businessContext.name());
    }
  }
}
