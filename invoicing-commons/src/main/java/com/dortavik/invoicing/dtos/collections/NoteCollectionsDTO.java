/*
 * Adds a note number and note type to the base collections record. The Lombok toString prints only
 * these two fields, because callSuper is not set.
 */
package com.dortavik.invoicing.dtos.collections;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dortavik.invoicing.enums.NoteType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class NoteCollectionsDTO extends BaseCollectionsDTO {

    private String noteNumber;
    private NoteType noteType;
}
