/*
 * Abstract base for invoice components, stored with joined inheritance. Shared columns live in
 * invoice_component, and each concrete subclass adds its own table joined on the primary key, so
 * loading a component reads both tables.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "invoice_component")
@Inheritance(strategy = InheritanceType.JOINED)
@AllArgsConstructor
@NoArgsConstructor
public abstract class InvoiceComponent extends BaseAuditableEntity {

  /**
   * Required, and stored by constant name.
   */
  @Getter
  @Setter
  @Column(name = "component_type", nullable = false)
  @Enumerated(value = EnumType.STRING)
  private ComponentType componentType;

  /**
   * Fetched eagerly, so loading any component also loads its invoice and, through Invoice's eager
   * mapping, that invoice's template.
   */
  @Getter
  @Setter
  // No MERGE: saving a component loaded earlier must not write back its stale copy of the invoice.
  @ManyToOne(fetch = FetchType.EAGER, cascade = {CascadeType.PERSIST, CascadeType.REFRESH, CascadeType.DETACH})
  @JoinColumn(name = "invoice_id")
  private Invoice invoice;
}
