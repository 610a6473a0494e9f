/*
 * Declares note queries in two pairs. The first pair returns a filtered count of Note entities and
 * a page of them. The second pair works on invoice change logs, returning rows shaped as
 * NoteViewDTO and the number of such rows.
 */
package com.dortavik.invoicing.dao;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.NoteViewDTO;
import com.dortavik.invoicing.entity.mysql.Note;

import java.util.List;

public interface NoteDao {

  Long getNoteCountByFilters(List<String> clientCodes, List<InvoiceStatus> statuses,
      ServiceType serviceType, List<String> noteNumbers, Long fromDate,
      Long toDate);

  List<Note> getNotesByFilters(
      List<String> clientCodes,
      List<InvoiceStatus> statuses,
      ServiceType serviceType,
      List<String> noteNumbers,
      Long fromDate,
      Long toDate,
      Integer pageNumber,
      Integer pageSize);

  List<NoteViewDTO> getNotesForChangeLogs(
      List<String> clientCodes,
      List<String> invoiceNumbers,
      Long fromDate,
      Long toDate,
      Integer pageNumber,
      Integer pageSize);

  /**
   * Takes paging arguments like the list method, but the implementation builds its query without
   * them, so the count covers every matching row.
   */
  Long getNotesForChangeLogsCount(
      List<String> clientCodes,
      List<String> invoiceNumbers,
      Long fromDate,
      Long toDate,
      Integer pageNumber,
      Integer pageSize);
}
