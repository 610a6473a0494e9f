/*
 * Holds an invoice number and change-log type with lists of cnote and trip identifiers; Lombok
 * supplies the builder, accessors, constructors and toString.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.InvoiceChangeLogType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.List;

@Builder
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ProvisionalNoteDTO {
    private String invoiceNumber;
    private InvoiceChangeLogType changeLogType;
    /**
     * The setters and builder store the passed list by reference, null included.
     */
    private List<String> cnBookIds;
    private List<String> cnotes;
    private List<String> tripBookIds;
    private List<String> tripids;
}
