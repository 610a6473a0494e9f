/*
 * Reads NoteComponentMapping rows by component ids or note id, with one variant that locks the
 * rows it reads.
 */
package com.dortavik.invoicing.repository.mysql;

import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;

import java.util.Collection;
import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

public interface NoteComponentMappingRepository extends CrudRepository<NoteComponentMapping, Long> {

  /**
   * SELECT ... FOR UPDATE holds row locks until the enclosing transaction ends. Other lockers of
   * the same rows wait, so it only has effect when called inside a transaction.
   */
  @Query(nativeQuery = true,
      value = "select * from note_component_mapping where component_id in (:componentIds) for update")
  List<NoteComponentMapping> findAndBlockByComponentIdIn(@Param("componentIds") Collection<String>
                                                            componentIds);

  /**
   * This is a plain read that takes no locks.
   */
  List<NoteComponentMapping> findByComponentIdIn(Collection<String> componentIds);

  List<NoteComponentMapping> findByNoteId(Long noteId);

}
