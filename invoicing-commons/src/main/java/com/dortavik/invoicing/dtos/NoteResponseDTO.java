/*
 * Returns only a note number, created through Lombok's generated builder.
 */
package com.dortavik.invoicing.dtos;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
public class NoteResponseDTO {
  String noteNumber;
}
