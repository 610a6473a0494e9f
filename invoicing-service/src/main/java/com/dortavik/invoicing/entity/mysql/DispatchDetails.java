/*
 * Maps the dispatch record of an invoice to dispatch_details: when it was dispatched, by which
 * courier, under which courierAwnNumber, and optionally which Note goes with it. This side owns
 * the invoice_id foreign key, so the link is stored only through DispatchDetails.invoice.
 * Invoice.dispatchDetails only mirrors it. The Lombok all-args constructor takes this class's five
 * fields in declaration order, without inherited ones.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity;
import com.dortavik.invoicing.enums.CourierName;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "dispatch_details")
@AllArgsConstructor
@NoArgsConstructor
public class DispatchDetails extends BaseAuditableEntity {

  @Getter
  @Setter
  @Temporal(value = TemporalType.TIMESTAMP)
  @Column(name = "dispatched_at", nullable = false)
  private Date dispatchDate;

  /**
   * Stored as the constant's name, so renaming a CourierName constant stops existing rows from
   * mapping.
   */
  @Getter
  @Setter
  @Column(name = "courier_name", nullable = false)
  @Enumerated(EnumType.STRING)
  private CourierName courierName;

  @Getter
  @Setter
  @Column(name = "courier_awn_number", nullable = false)
  private String courierAwnNumber;

  /**
   * REMOVE is left out of the cascades, so deleting dispatch details never deletes the invoice.
   * Persisting one that holds a new Invoice persists that invoice too.
   */
  @Getter
  @Setter
  @OneToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
  @JoinColumn(name = "invoice_id", nullable = false)
  private Invoice invoice;

  @Getter
  @Setter
  @OneToOne(fetch = FetchType.LAZY, cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH})
  @JoinColumn(name = "note_id", nullable = true)
  private Note note;
}
