/*
 * Declares storage and lookup of mappings between a note and its components: building them from
 * note-creation DTOs for one component type, saving one or many, and listing them by note id.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.dtos.ComponentNoteCreationDTO;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.entity.mysql.NoteComponentMapping;

import java.util.Collection;
import java.util.List;

public interface NoteComponentMappingService {

    NoteComponentMapping save(NoteComponentMapping noteComponentMapping);

    Iterable<NoteComponentMapping> save(List<NoteComponentMapping> componentNoteMappings);

    List<NoteComponentMapping> generateNoteComponentMappings(List<ComponentNoteCreationDTO> componentNotes,
                                                             Note note,
                                                             ComponentType componentType);

    List<NoteComponentMapping> getByNoteId(Long noteId);

    /**
     * Accepts component ids as any Collection and answers with a single boolean for the whole set,
     * not one per id.
     */
    boolean checkAnyPendingNotesForComponents(Collection<String> componentIds);
}
