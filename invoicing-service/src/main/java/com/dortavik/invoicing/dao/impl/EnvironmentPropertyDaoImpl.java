/*
 * Reads one active EnvironmentProperty by name with an HQL query, run on the Hibernate Session
 * that backs the injected JPA EntityManager.
 */
package com.dortavik.invoicing.dao.impl;

import com.dortavik.invoicing.dao.IEnvironmentPropertyDao;
import com.dortavik.invoicing.entity.mysql.EnvironmentProperty;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Session;
import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class EnvironmentPropertyDaoImpl implements IEnvironmentPropertyDao {

  @PersistenceContext
  private EntityManager entityManager;

  @Override
  public EnvironmentProperty getByName(String name) {
    Session session = (Session) entityManager.getDelegate();
    Query q =  session.createQuery(
        "from EnvironmentProperty ep where ep.name = :name and ep.isActive = 1");
    q.setParameter("name", name);
    // uniqueResult gives null when no active row has the name and throws when more than one does,
    // so names must be unique among active rows.
    return (EnvironmentProperty) q.uniqueResult();
  }
}
