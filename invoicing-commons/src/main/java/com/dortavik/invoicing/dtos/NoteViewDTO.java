/*
 * Flat view of a note, giving invoice and client identifiers, creation time, billed, current and
 * difference amounts, and the note and change-log types; Lombok supplies constructors, builder and
 * accessors.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.InvoiceChangeLogType;
import com.dortavik.invoicing.enums.NoteType;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class NoteViewDTO {

  /**
   * The declaration order of these fields sets the parameter order of the generated all-args
   * constructor.
   */
  private String invoiceNumber;
  private String clientCode;
  private String clientName;
  private Long createdAt;
  private BigDecimal billedAmount;
  private BigDecimal currentAmount;
  private BigDecimal differenceAmount;
  private NoteType noteType;
  private String noteNature;
  private InvoiceChangeLogType changeLogType;

}
