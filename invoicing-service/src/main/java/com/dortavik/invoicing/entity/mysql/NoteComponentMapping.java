/*
 * Links one note to one of its components by component id and type, and records the amount, reason
 * and remarks for that component. Rows are built through the Lombok builder; the audit columns and
 * id come from BaseAuditableEntity.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * One component (trip, consignment or line item) covered by a note, with the amount and reason.
 */
@Entity
@Table(name = "note_component_mapping")
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NoteComponentMapping extends BaseAuditableEntity {

  @Column(name = "component_id", nullable = false)
  private String componentId;

  /**
   * Stored as the constant's name, so renaming a ComponentType constant would leave existing rows
   * unreadable.
   */
  @Column(name = "component_type", nullable = false)
  @Enumerated(EnumType.STRING)
  private ComponentType componentType;

  /**
   * A nullable BigDecimal, so the amount keeps its exact decimal value with no floating-point
   * rounding.
   */
  @Column(name = "amount")
  private BigDecimal amount;

  /**
   * Many mappings can point to one note, and each row must name its note.
   */
  @ManyToOne
  @JoinColumn(name = "note_id", nullable = false)
  private Note note;

  @Column(name = "reason")
  private String reason;

  @Column(name = "remarks")
  private String remarks;
}
