/*
 * Runs filtered queries over Invoice entities with the Hibernate Criteria API, on the Session
 * unwrapped from the JPA EntityManager. Both methods add the same date, client code, status,
 * invoice number and service type restrictions through CommonUtils, so a count matches the pages
 * it describes. The count projects rowCount; the list adds optional paging. Any failure is logged
 * with its full stack trace and rethrown as InvoicingException, with the original as the cause.
 */
package com.dortavik.invoicing.dao.impl;

import com.google.common.collect.Lists;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dao.InvoiceDao;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.utils.CommonUtils;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class InvoiceDaoImpl implements InvoiceDao {

  private static final Logger log = LoggerFactory.getLogger(InvoiceDaoImpl.class);

  @Autowired
  @PersistenceContext
  private EntityManager entityManager;

  @Override
  public Long getInvoiceCountByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType, List<String> invoiceNumbers, Long fromDate,
      Long toDate) {
    // The Criteria API belongs to Hibernate, so the JPA EntityManager is cast to its underlying
    // Session.
    Session s = (Session) entityManager.getDelegate();
    try {
      Criteria criteria = s.createCriteria(Invoice.class);
      // These restriction steps must stay identical to those in getInvoiceByFilters, or totals and
      // pages will disagree.
      CommonUtils.applyDateFilter(fromDate, toDate, criteria);
      CommonUtils.addInRestrictionIfNotNull(criteria, "clientCode", clientCodes);
      CommonUtils.addInRestrictionIfNotNull(criteria, "status", statuses);
      CommonUtils.addInRestrictionIfNotNull(criteria, "invoiceNumber",
          invoiceNumbers);
      CommonUtils.addRestrictionIfNotNull(criteria, "serviceType", serviceType);
      Long count =
          (Long) criteria.setProjection(Projections.rowCount()).uniqueResult();
      // A row count query returns one value, and the null check turns a missing value into 0
      // rather than null.
      return count == null ? 0 : count;
    } catch (Exception e) {
      log.error("Error in fetching count of invoices: " + ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Error in fetching count of invoices", e);
    }
  }

  @Override
  public List<Invoice> getInvoiceByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType, List<String> invoiceNumbers, Long fromDate, Long toDate,
      Integer pageNumber, Integer pageSize) {
    Session s = (Session) entityManager.getDelegate();
    List<Invoice> invoices = Lists.newArrayList();
    try {
      Criteria criteria = s.createCriteria(Invoice.class);
      CommonUtils.applyDateFilter(fromDate, toDate, criteria);
      CommonUtils.addInRestrictionIfNotNull(criteria, "clientCode", clientCodes);
      CommonUtils.addInRestrictionIfNotNull(criteria, "status", statuses);
      CommonUtils.addInRestrictionIfNotNull(criteria, "invoiceNumber",
          invoiceNumbers);
      CommonUtils.addRestrictionIfNotNull(criteria, "serviceType", serviceType);
      // pageSize on its own caps the rows taken from the start; an offset needs both pageNumber
      // and pageSize.
      if (pageSize != null) {
        criteria.setMaxResults(pageSize);
      }
      if (pageNumber != null && pageSize != null) {
        // pageNumber counts from 1: page 3 with size 20 skips (3 - 1) * 20 = 40 rows, and a
        // pageNumber below 1 gives a negative first result.
        criteria.setFirstResult((pageNumber - 1) * pageSize);
      }
      // No order is added to the criteria, so which rows fall on each page follows the order the
      // database returns them in.
      invoices = criteria.list();
      return invoices;
    } catch (Exception e) {
      log.error("Error in fetching invoices: " + ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Error in fetching invoices", e);
    }
  }
}
