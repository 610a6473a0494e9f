/*
 * Keeps the links between a note and the components it covers, each tagged with a component type
 * and carrying an amount, reason and remarks. Callers first run the pending check on the component
 * ids, then build unsaved mappings from the request DTOs for a saved note, then persist them with
 * one of the save overloads.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.NoteComponentMappingRepository;
import com.dortavik.invoicing.service.NoteComponentMappingService;

import java.util.Collection;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoteComponentMappingServiceImpl implements NoteComponentMappingService {

  private static final Logger log = LoggerFactory.getLogger(
      NoteComponentMappingServiceImpl.class);

  @Autowired
  private NoteComponentMappingRepository noteComponentMappingRepository;

  /**
   * Never returns false: the result is true, or an InvoicingException listing every component id
   * whose note is still CREATED.
   */
  @Override
  public boolean checkAnyPendingNotesForComponents(Collection<String> componentIds) {

    List<NoteComponentMapping> noteComponentMappings = noteComponentMappingRepository
        .findAndBlockByComponentIdIn(componentIds);
    boolean noteAlreadyExist = false;
    List<String> componentIdsWithExistingNotes = Lists.newArrayList();
    // With no existing mappings there is nothing to clash with, so the check passes at once.
    if (CollectionUtils.isEmpty(noteComponentMappings)) {
      return true;
    }
    for (NoteComponentMapping n : noteComponentMappings) {
      // Only a note still in CREATED counts as pending; notes that moved to any later status do
      // not block new ones.
      if (InvoiceStatus.CREATED.equals(n.getNote().getStatus())) {
        noteAlreadyExist = true;
        componentIdsWithExistingNotes.add(n.getComponentId());
      }
    }
    if (noteAlreadyExist) {
      String err = "Cannot proceed. Notes already present";
      // The label in the message comes from the first mapping's type alone; for any other type the
      // message ends without the id list.
      if (ComponentType.TRIP.equals(noteComponentMappings.get(0).getComponentType())) {
        err += " for tripIds: " + StringUtils
            .join(componentIdsWithExistingNotes, ", ");
      } else if (ComponentType.CONSIGNMENT
          .equals(noteComponentMappings.get(0).getComponentType())) {
        err += " for CNBook Ids: " + StringUtils
            .join(componentIdsWithExistingNotes, ", ");
      }
      throw new InvoicingException(err);
    }
    return true;
  }

  @Override
  public NoteComponentMapping save(NoteComponentMapping noteComponentMapping) {
    return noteComponentMappingRepository.save(noteComponentMapping);
  }

  @Override
  public Iterable<NoteComponentMapping> save(List<NoteComponentMapping> noteComponentMappings) {
    return noteComponentMappingRepository.saveAll(noteComponentMappings);
  }

  /**
   * Builds one unsaved mapping per DTO, all pointing at the given note and type. A blank reason on
   * any DTO throws and aborts the whole call, so no partial list is returned.
   */
  @Override
  public List<NoteComponentMapping> generateNoteComponentMappings(
      List<ComponentNoteCreationDTO> componentNoteCreationDTOS, Note note, ComponentType
      componentType) {

    List<NoteComponentMapping> noteComponentMappings = Lists.newArrayList();
    componentNoteCreationDTOS.forEach(t -> {
      if (StringUtils.isBlank(t.getReason())) {
        log.error("Trying to create a note for trip {} without reason.", t.getComponentId());
        throw new InvoicingException("Please enter reason for: " + t.getComponentId());
      }
      noteComponentMappings.add(NoteComponentMapping.builder()
          .componentId(t.getComponentId())
          .amount(t.getComponentAmount())
          .componentType(componentType)
          .note(note)
          .reason(t.getReason())
          .remarks(t.getRemarks())
          .build());
    });
    return noteComponentMappings;
  }

  @Override
  public List<NoteComponentMapping> getByNoteId(Long noteId) {
    return noteComponentMappingRepository.findByNoteId(noteId);
  }
}
