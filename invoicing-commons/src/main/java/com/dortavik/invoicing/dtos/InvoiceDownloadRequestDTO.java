/*
 * Holds a list of invoice numbers; the field has package access, so same-package code can skip the
 * Lombok accessors.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class InvoiceDownloadRequestDTO {
  List<String> invoiceNumbers;
}
