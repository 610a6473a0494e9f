/*
 * Serves note queries in two styles. The count and page of Note entities use Hibernate Criteria
 * with the same CommonUtils restrictions as invoices. Change-log views come from a native SQL
 * query built by getQuery, which sums change-log detail amounts per invoice; each row becomes a
 * NoteViewDTO whose note type follows the sign of that sum. The change-log count reruns the same
 * query without paging and counts the rows in memory.
 */
package com.dortavik.invoicing.dao.impl;

import com.google.common.collect.Lists;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dao.NoteDao;
import com.dortavik.invoicing.dtos.NoteViewDTO;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.utils.CommonUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Projections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings("unchecked")
public class NoteDaoImpl implements NoteDao {

  private static final Logger log = LoggerFactory.getLogger(NoteDaoImpl.class);

  @Autowired
  @PersistenceContext
  private EntityManager entityManager;

  @Override
  public Long getNoteCountByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType, List<String> noteNumbers, Long fromDate,
      Long toDate) {
    // The Criteria API belongs to Hibernate, so the JPA EntityManager is cast to its Session.
    Session s = (Session) entityManager.getDelegate();
    try {
      Criteria criteria = s.createCriteria(Note.class);
      // Keep these restrictions identical to those in getNotesByFilters so counts and pages agree.
      CommonUtils.applyDateFilter(fromDate, toDate, criteria);
      CommonUtils.addInRestrictionIfNotNull(criteria, "clientCode", clientCodes);
      CommonUtils.addInRestrictionIfNotNull(criteria, "status", statuses);
      CommonUtils.addInRestrictionIfNotNull(criteria, "noteNumber", noteNumbers);
      CommonUtils.addRestrictionIfNotNull(criteria, "serviceType", serviceType);
      Long count =
          (Long) criteria.setProjection(Projections.rowCount()).uniqueResult();
      // A missing count value becomes 0, so callers never get null.
      return count == null ? 0 : count;
    } catch (Exception e) {
      log.error("Error in fetching count of notes: " + ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Error in fetching count of notes", e);
    }
  }

  @Override
  public List<Note> getNotesByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType,
      List<String> noteNumbers, Long fromDate, Long toDate, Integer pageNumber, Integer pageSize) {
    Session s = (Session) entityManager.getDelegate();
    List<Note> notes = Lists.newArrayList();
    try {
      Criteria criteria = s.createCriteria(Note.class);
      CommonUtils.applyDateFilter(fromDate, toDate, criteria);
      CommonUtils.addInRestrictionIfNotNull(criteria, "clientCode", clientCodes);
      CommonUtils.addInRestrictionIfNotNull(criteria, "status", statuses);
      CommonUtils.addInRestrictionIfNotNull(criteria, "noteNumber", noteNumbers);
      CommonUtils.addRestrictionIfNotNull(criteria, "serviceType", serviceType);
      // pageSize alone caps the rows taken from the start; an offset also needs pageNumber.
      if (pageSize != null) {
        criteria.setMaxResults(pageSize);
      }
      if (pageNumber != null && pageSize != null) {
        // pageNumber counts from 1: page 2 with size 25 starts at row (2 - 1) * 25 = 25.
        criteria.setFirstResult((pageNumber - 1) * pageSize);
      }
      notes = criteria.list();
      return notes;
    } catch (Exception e) {
      log.error("Error in fetching notes: " + ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Error in fetching notes", e);
    }
  }

  @Override
  public List<NoteViewDTO> getNotesForChangeLogs(List<String> clientCodes,
      List<String> invoiceNumbers, Long fromDate, Long toDate, Integer pageNumber,
      Integer pageSize) {
    List<NoteViewDTO> noteViewDTOS = Lists.newArrayList();
    Query query = getQuery(clientCodes, invoiceNumbers, fromDate, toDate, pageNumber, pageSize);
    // Each row holds invoice_number, client_code, created_at, base_amount and the summed change
    // amount, in that order, matching the select list in getQuery.
    List<Object[]> resultList = query.getResultList();
    for (Object[] object : resultList) {
      // created_at is read as a java.util.Date and kept as epoch milliseconds. With a base of 1000
      // and a summed change of -150, the DTO holds billed 1000, difference 150, current 850 and
      // type CREDIT; a sum of 200 gives difference 200, current 1200 and type DEBIT. The HAVING
      // clause removes zero sums, so CREDIT is only reached by negative sums.
      noteViewDTOS.add(NoteViewDTO.builder()
          .invoiceNumber((String) object[0])
          .clientCode((String) object[1])
          .createdAt(((Date) object[2]).getTime())
          .billedAmount((BigDecimal) object[3])
          .differenceAmount(((BigDecimal) object[4]).abs())
          .currentAmount(((BigDecimal) object[3]).add(((BigDecimal) object[4])))
          .noteType(((BigDecimal) object[4]).compareTo(BigDecimal.ZERO) > 0 ? NoteType.DEBIT : NoteType.CREDIT)
          .build());
    }
    return noteViewDTOS;
  }

  @Override
  public Long getNotesForChangeLogsCount(List<String> clientCodes, List<String> invoiceNumbers,
      Long fromDate, Long toDate, Integer pageNumber, Integer pageSize) {
    // Null paging leaves out LIMIT and OFFSET, so every matching grouped row is loaded; the
    // pageNumber and pageSize arguments are not used.
    Query query = getQuery(clientCodes, invoiceNumbers, fromDate, toDate, null, null);
    List<Object[]> resultList = query.getResultList();
    // Each grouped row is one invoice, so the size is the number of invoices with a nonzero net
    // change.
    return (long) resultList.size();
  }

  /**
   * Builds the native change-log query. The same conditions decide which clauses are appended and
   * which parameters are bound, so every placeholder in the SQL gets a value.
   */
  private Query getQuery(List<String> clientCodes, List<String> invoiceNumbers, Long fromDate,
                         Long toDate, Integer pageNumber, Integer pageSize) {

    StringBuilder queryString = new StringBuilder("");
    // LEFT JOIN keeps invoices that have no detail rows, but their summed amount is null, and the
    // HAVING clause drops them.
    queryString.append("Select invoice.invoice_number, invoice.client_code, invoice.created_at,"
        + " invoice.base_amount, sum(invoice_change_log_details.amount) FROM invoice LEFT JOIN " +
        "invoice_change_log_details ON invoice.invoice_number = invoice_change_log_details" +
        ".invoice_number");
    // The service type filter always applies; its single value is bound below.
    queryString.append(" WHERE invoice.service_type IN (:serviceTypes)");
    // A null or empty list adds no client code restriction.
    if (CollectionUtils.isNotEmpty(clientCodes)) {
      queryString.append(" AND invoice.client_code IN (:clientCodes)");
    }
    if (CollectionUtils.isNotEmpty(invoiceNumbers)) {
      queryString.append(" AND invoice.invoice_number IN (:invoiceNumbers)");
    }
    // The date range is used only when both bounds are given, and BETWEEN includes both ends; a
    // single bound is ignored.
    if (fromDate != null && toDate != null) {
      queryString.append(" AND invoice.created_at BETWEEN :from AND :to");
    }

    // Grouping by invoice number gives one row per invoice, and HAVING keeps only invoices whose
    // detail amounts sum to something non-null and nonzero.
    queryString
        .append(" GROUP BY invoice.invoice_number having sum(invoice_change_log_details.amount) " +
                  "IS NOT NULL AND  SUM(invoice_change_log_details.amount) != 0");

    // LIMIT needs both values, unlike the Criteria paging, which applies pageSize on its own; page
    // 2 with size 10 gives LIMIT 10 OFFSET 10.
    if (pageNumber != null && pageSize != null) {
      queryString.append(" LIMIT :pageSize OFFSET :off");
    }

    // The query is native SQL, so it names tables and columns, not entity properties, and returns
    // raw Object[] rows.
    Query query = entityManager.createNativeQuery(queryString.toString());

    // The IN clause gets a one-element list holding the name of a single ServiceType constant.
    query.setParameter("serviceTypes", Collections.singletonList(ServiceType.ZOOM_CORPORATE.name()));
    if (CollectionUtils.isNotEmpty(clientCodes)) {
      query.setParameter("clientCodes", clientCodes);
    }
    if (CollectionUtils.isNotEmpty(invoiceNumbers)) {
      query.setParameter("invoiceNumbers", invoiceNumbers);
    }
    if (fromDate != null && toDate != null) {
      // fromDate and toDate are epoch milliseconds, turned into Date values for the created_at
      // comparison.
      Date from = new Date(fromDate);
      Date to = new Date(toDate);
      query.setParameter("from", from);
      query.setParameter("to", to);
    }

    if (pageNumber != null && pageSize != null) {
      query.setParameter("pageSize", pageSize);
      // The offset uses the same 1-based page formula as the Criteria methods.
      query.setParameter("off", (pageNumber - 1)* pageSize);
    }
    return query;
  }
}
