/*
 * Finds Note entities by note number, by status pair, or by the ids of their invoices.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Note;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface NoteRepository extends CrudRepository<Note, Long> {

  /**
   * Returns a single result: null when absent, and an exception when duplicated.
   */
  Note findByNoteNumber(String noteNumber);

  List<Note> findByNoteNumberIn(List<String> noteNumbers);

  List<Note> findByStatusAndInternalStatus(InvoiceStatus status,InvoiceStatus internalStatus);

  /**
   * A native query against the note table's invoice_id column, with the list bound as the IN set.
   */
  @Query(nativeQuery = true,value = "select * from note where invoice_id in ?1 ")
  List<Note> findByInvoiceIn(List<Long> invoiceIds);

}
