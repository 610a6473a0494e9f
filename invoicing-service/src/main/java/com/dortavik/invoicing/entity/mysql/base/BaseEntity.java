/*
 * Mapped superclass that gives each subclass entity a Long id generated by the database's identity
 * column on insert; the id stays null until the entity is persisted.
 */
package com.dortavik.invoicing.entity.mysql.base;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import lombok.Getter;
import lombok.Setter;

/**
 * Auto-increment id shared by the relational entities.
 */
@MappedSuperclass
@Getter
@Setter
public abstract class BaseEntity {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "id")
  private Long id;
}
