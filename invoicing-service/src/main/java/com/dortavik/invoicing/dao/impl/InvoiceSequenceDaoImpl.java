/*
 * Hands out invoice sequence numbers by locking the matching InvoiceSequence row, adding one to
 * its counter, merging it back and returning the new value. The PESSIMISTIC_WRITE lock lasts until
 * the surrounding transaction ends, so callers must run inside a transaction, and concurrent
 * callers with the same key are serialized and get different numbers. The five-argument overload
 * advances only a row whose clientType is null; the six-argument overload binds clientType in the
 * query. Both return null when no row matches and wrap any failure in InvoicingException.
 */
package com.dortavik.invoicing.dao.impl;

import com.google.common.collect.Lists;
import com.dortavik.invoicing.dao.InvoiceSequenceDao;
import com.dortavik.invoicing.entity.mysql.InvoiceSequence;
import com.dortavik.invoicing.exceptions.InvoicingException;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.LockModeType;
import javax.persistence.PersistenceContext;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class InvoiceSequenceDaoImpl implements InvoiceSequenceDao {

  private static final Logger log = LoggerFactory.getLogger(InvoiceSequenceDaoImpl.class);

  @Autowired
  @PersistenceContext
  private EntityManager entityManager;

  @Override
  public Long getSequence(String invoiceIssuer, String businessCode, String invoiceType,
      String stateCode, String financialYear) {
    List<InvoiceSequence> invoiceSequences = Lists.newArrayList();
    InvoiceSequence updatedSequence = null;
    Session s = (Session) entityManager.getDelegate();
    try {
      String q = "select invoiceSequence from InvoiceSequence invoiceSequence "
          + "WHERE invoiceSequence.type = :invoiceType "
          + "AND invoiceSequence.invoiceIssuer= :invoiceIssuer AND invoiceSequence.businessCode= "
          + ":businessCode AND invoiceSequence.stateCode= :stateCode AND "
          + "invoiceSequence.financialYear= :financialYear";
      Query query = s.createQuery(q);
      // The write lock makes the select lock the matched rows, so a second caller with the same
      // key waits for this transaction to commit and then reads the incremented counter; without
      // it both could read the same value and issue the same number.
      query.setLockMode(LockModeType.PESSIMISTIC_WRITE);
      query.setParameter("invoiceType", invoiceType);
      query.setParameter("stateCode", stateCode);
      query.setParameter("financialYear", financialYear);
      query.setParameter("invoiceIssuer", invoiceIssuer);
      query.setParameter("businessCode", businessCode);
      invoiceSequences = query.list();
      // No matching row means no sequence exists for this key; null is returned and no row is
      // created here.
      if (CollectionUtils.isEmpty(invoiceSequences)) {
        return null;
      }
      for (InvoiceSequence invoiceSequence : invoiceSequences) {
        // Rows that carry a client type belong to the six-argument overload, so this loop passes
        // over them and advances only a row with a null clientType.
        if (invoiceSequence.getClientType() != null) {
          continue;
        }
        // A stored sequence of 41 becomes 42, and 42 is the value this call returns.
        invoiceSequence.setSequence(invoiceSequence.getSequence() + 1);
        updatedSequence = (InvoiceSequence) s.merge(invoiceSequence);
        // Stopping at the first qualifying row means at most one row advances per call.
        break;
      }
    } catch (Exception e) {
      log.error("Exception in generating sequence  {}", ExceptionUtils.getFullStackTrace(e));
      // The cause is kept on the InvoicingException, and the transaction that holds the lock is
      // left for the caller to roll back.
      throw new InvoicingException("Unable to generate sequence for this invoice.", e);
    }
    // Null covers both a missing row and a row that only has a client type; a failed query throws.
    return updatedSequence != null ? updatedSequence.getSequence() : null;
  }

  @Override
  public Long getSequence(String invoiceIssuer, String businessCode, String invoiceType,
      String stateCode, String financialYear, String clientType) {
    List<InvoiceSequence> invoiceSequences = Lists.newArrayList();
    InvoiceSequence updatedSequence = null;
    Session s = (Session) entityManager.getDelegate();
    try {
      String q = "select invoiceSequence from InvoiceSequence invoiceSequence "
          + "WHERE invoiceSequence.type = :invoiceType "
          + "AND invoiceSequence.invoiceIssuer= :invoiceIssuer AND invoiceSequence.businessCode= "
          + ":businessCode AND invoiceSequence.stateCode= :stateCode AND "
          + "invoiceSequence.financialYear= :financialYear AND "
          + "invoiceSequence.clientType= :clientType";
      Query query = s.createQuery(q);
      query.setLockMode(LockModeType.PESSIMISTIC_WRITE);
      query.setParameter("invoiceType", invoiceType);
      query.setParameter("stateCode", stateCode);
      query.setParameter("financialYear", financialYear);
      query.setParameter("invoiceIssuer", invoiceIssuer);
      query.setParameter("businessCode", businessCode);
      query.setParameter("clientType", clientType);
      invoiceSequences = query.list();
      if (CollectionUtils.isEmpty(invoiceSequences)) {
        return null;
      }
      // clientType is bound in the query, so only the row of this client type is incremented.
      InvoiceSequence currentInvoiceSequence = invoiceSequences.get(0);
      currentInvoiceSequence.setSequence(currentInvoiceSequence.getSequence() + 1);
      // merge returns the managed instance, whose incremented value is returned; the row update is
      // written when the session flushes.
      updatedSequence = (InvoiceSequence) s.merge(currentInvoiceSequence);
    } catch (Exception e) {
      log.error("Exception in generating sequence  {}", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to generate sequence for this invoice.", e);
    }
    return updatedSequence != null ? updatedSequence.getSequence() : null;
  }
}
