/*
 * Carries invoice search criteria: lists of client codes, statuses, invoice numbers, cnotes, trip
 * ids, verification statuses and creators, from/to date values, and amount bounds. Lombok
 * generates a getter and setter for each field and a toString over all of them, and instances come
 * only from the implicit no-argument constructor.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.enums.InvoiceChangeLogType;
import com.dortavik.invoicing.enums.InvoiceComposition;
import com.dortavik.invoicing.enums.InvoiceDateType;
import com.dortavik.invoicing.enums.VerificationStatus;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class InvoiceFilterDTO {

  @Getter
  @Setter
  private List<String> clientCodes;
  @Getter
  @Setter
  private List<InvoiceStatus> statuses;
  @Getter
  @Setter
  private List<String> invoiceNumbers;
  @Getter
  @Setter
  private String serviceType;
  @Getter
  @Setter
  private Long fromDate;
  @Getter
  @Setter
  private Long toDate;
  @Getter
  @Setter
  private Boolean includeToPayInvoices;
  @Getter
  @Setter
  private InvoiceChangeLogType changeLogType;
  @Getter
  @Setter
  private List<String> cnotes;
  @Getter
  @Setter
  private List<String> tripIds;
  /**
   * The initializer sets CREATION_DATE, so a caller that never sets it still gets a date type,
   * while an explicit setInvoiceDateType(null) clears it.
   */
  @Getter
  @Setter
  private InvoiceDateType invoiceDateType = InvoiceDateType.CREATION_DATE;
  @Getter
  @Setter
  private List<VerificationStatus> verificationStatuses;
  @Getter
  @Setter
  private InvoiceComposition invoiceComposition;
  @Getter
  @Setter
  private List<String> createdBy;
  @Getter
  @Setter
  private BigDecimal minimumAmount;
  @Getter
  @Setter
  private BigDecimal maximumAmount;
}
