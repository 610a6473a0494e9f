/*
 * Maps an environment_property row made of a name, an active flag and an optional text value. The
 * database assigns the id on insert. Lombok generates only getters, so values come from stored
 * rows.
 */
package com.dortavik.invoicing.entity.mysql;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;

/**
 * Named setting row; only active rows are read.
 */
@Entity
@Table(name = "environment_property")
@Getter
public class EnvironmentProperty {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;

  @Column(name = "name", nullable = false)
  private String name;

  @Column(name = "is_active", nullable = false)
  private Boolean isActive;

  @Column(name = "value")
  private String value;
}
