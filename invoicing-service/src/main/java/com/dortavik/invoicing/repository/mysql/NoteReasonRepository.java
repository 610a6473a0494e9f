/*
 * Serves NoteReason entities. findAllByActiveIsTrue returns only those whose active flag is true.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.NoteReason;

import java.util.List;

import org.springframework.data.repository.CrudRepository;

public interface NoteReasonRepository extends CrudRepository<NoteReason, Long> {
  List<NoteReason> findAllByActiveIsTrue();

}
