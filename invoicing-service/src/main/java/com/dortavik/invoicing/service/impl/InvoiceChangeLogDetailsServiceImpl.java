/*
 * Exposes save, lookup and delete operations for invoice change-log detail records, each
 * delegating straight to InvoiceChangeLogDetailsRepository. Lookups go by a single invoice number,
 * a collection of invoice numbers or a cn book id. Deleting by cn book ids first loads the
 * matching records and then deletes them through this class's own delete method.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;
import com.dortavik.invoicing.repository.mysql.InvoiceChangeLogDetailsRepository;
import com.dortavik.invoicing.service.InvoiceChangeLogDetailsService;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InvoiceChangeLogDetailsServiceImpl implements InvoiceChangeLogDetailsService {

  @Autowired private InvoiceChangeLogDetailsRepository invoiceChangeLogDetailsRepository;

  @Override
  public InvoiceChangeLogDetails save(
      final InvoiceChangeLogDetails invoiceChangeLogDetails) {
    return invoiceChangeLogDetailsRepository.save(invoiceChangeLogDetails);
  }

  @Override
  public List<InvoiceChangeLogDetails> saveAll(
      final List<InvoiceChangeLogDetails> invoiceChangeLogDetailsList) {
    // The repository's saveAll result is copied into a new list so callers get the List this
    // interface promises.
    return Lists.newArrayList(invoiceChangeLogDetailsRepository.saveAll(invoiceChangeLogDetailsList));
  }

  @Override
  public List<InvoiceChangeLogDetails> getByInvoiceNumber(final String invoiceNumber) {
    return invoiceChangeLogDetailsRepository.findAllByInvoiceNumber(invoiceNumber);
  }

  @Override
  public List<InvoiceChangeLogDetails> getByInvoiceNumbers(
      final Collection<String> invoiceNumbers) {
    return invoiceChangeLogDetailsRepository.findAllByInvoiceNumberIn(invoiceNumbers);
  }

  @Override
  public List<InvoiceChangeLogDetails> getByCnBookId(final String cnBookId) {
    return invoiceChangeLogDetailsRepository.findByCnBookId(cnBookId);
  }

  @Override
  public void delete(final List<InvoiceChangeLogDetails> invoiceChangeLogDetails) {
    invoiceChangeLogDetailsRepository.deleteAll(invoiceChangeLogDetails);
  }

  @Override
  public void deleteByCnBookIds(final List<String> cnBookIds) {
    // Two steps: the records matching any of the given ids are fetched, then deleted as entities
    // by delete below. With no matches, an empty list is passed on to deleteAll.
    final List<InvoiceChangeLogDetails> logsToDelete =
        invoiceChangeLogDetailsRepository.findByCnBookIdIn(cnBookIds);
    delete(logsToDelete);
  }
}
