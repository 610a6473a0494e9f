/*
 * Mutable request for a note against an invoice number, carrying component entries, a base amount,
 * IGST, CGST, UGST, SGST and total amounts; Lombok generates accessors and toString.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.NoteType;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class NoteRequestDTO {
  private NoteType noteType;
  private String invoiceNumber;
  /**
   * No default is assigned, so this stays null until set.
   */
  private List<ComponentNoteCreationDTO> componentNoteCreationDtos;
  private BigDecimal baseNoteAmount;
  private BigDecimal igst;
  private BigDecimal cgst;
  private BigDecimal ugst;
  private BigDecimal sgst;
  private BigDecimal totalAmount;
  private String remarks;
}
