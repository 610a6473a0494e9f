/*
 * A data holder for one invoice, with Lombok generating its constructors, builder, getters and
 * setters. getDataForCsv flattens the invoice into one CSV row and takes its approval, email and
 * dispatch times from the ledger entries in statusToAction. Every timestamp in that row is printed
 * in Asia/Kolkata time. toString gives a shorter comma-joined summary of the same invoice.
 */
package com.dortavik.invoicing.dtos;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.enums.InvoiceComposition;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

@AllArgsConstructor
@NoArgsConstructor
@Builder
@Getter
@Setter
public class InvoiceDTO {

  private String invoiceNumber;
  private String type;
  private String clientCode;
  private String clientName;
  private InvoiceStatus status;
  private BigDecimal baseAmount;
  private BigDecimal igst;
  private BigDecimal sgst;
  private BigDecimal cgst;
  private BigDecimal ugst;
  private BigDecimal totalAmount;
  /**
   * Milliseconds since the epoch, because Joda's DateTime and java.util.Date both read a Long that
   * way.
   */
  private Long createdAt;
  private String createdBy;
  private String remarks;
  private String url;
  private Integer numberOfComponents;
  private String linkedInvoiceNumber;
  private String noteNature;
  private Long billedFrom;
  private Long billedTo;
  private Long dueDate;
  private InvoiceComposition invoiceComposition;

  /**
   * Builder.Default gives builder-made instances an empty map instead of null, so the values()
   * call in getDataForCsv does not throw on them.
   */
  @Builder.Default
  private Map<String, EntityActionLedgerDTO> statusToAction = new HashMap<>(0);

  /**
   * Builds one CSV row for this invoice, with approval, email and dispatch times read from the
   * action ledger. status must be non-null, because status.name() would throw otherwise; a null
   * createdAt prints as the current time, since Joda reads a null instant as now.
   */
  public List<String> getDataForCsv() {
    String approvedAt = null;
    String emailedAt = null;
    String dispatchedAt = null;

    // The map keys are ignored, and only each entry's toStateCode is used. If two entries share a
    // state, the one visited later in HashMap order wins, and that order is unspecified.
    Collection<EntityActionLedgerDTO> actions = this.statusToAction.values();
    for (EntityActionLedgerDTO entityActionLedgerDTO : actions) {
      String toStateCode = entityActionLedgerDTO.getToStateCode();
      // The match is exact and case-sensitive, and any other state is skipped. A null toStateCode
      // throws here.
      if (toStateCode.equals("APPROVED")) {
        // The zone is fixed, so epoch millisecond 0 prints as "01-01-1970 05:30:00", which is UTC
        // plus 5:30.
        approvedAt = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Asia/Kolkata")).print(new DateTime(entityActionLedgerDTO.getCreatedTimestamp()));
      } else if (toStateCode.equals("EMAILED")) {
        emailedAt = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Asia/Kolkata")).print(new DateTime(entityActionLedgerDTO.getCreatedTimestamp()));
      } else if (toStateCode.equals("DISPATCHED")) {
        dispatchedAt = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Asia/Kolkata")).print(new DateTime(entityActionLedgerDTO.getCreatedTimestamp()));
      }
    }
    // A null or empty linked number takes the shorter row. That row has 16 columns, with "-" in
    // the linked-number slot and no noteNature column, against 17 columns here. Times that never
    // matched print as "null" through String.valueOf.
    if(StringUtils.isNotEmpty(this.linkedInvoiceNumber)) {
      return Lists.newArrayList(this.invoiceNumber,this.linkedInvoiceNumber,this.type,this.noteNature,this.clientCode,
        this.clientName,this.status.name(),String.valueOf(this.baseAmount),String.valueOf(this.igst),String.valueOf(this.sgst),
        String.valueOf(this.cgst),String.valueOf(this.ugst),String.valueOf(this.totalAmount), String.valueOf(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Asia/Kolkata")).print(new DateTime(this.createdAt))),
        String.valueOf(approvedAt), String.valueOf(emailedAt), String.valueOf(dispatchedAt));
    }
    return Lists.newArrayList(this.invoiceNumber, "-", this.type, this.clientCode, this.clientName, this.status.name(), String.valueOf(this.baseAmount),
      String.valueOf(this.igst), String.valueOf(this.sgst), String.valueOf(this.cgst), String.valueOf(this.ugst), String.valueOf(this.totalAmount), String.valueOf(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").withZone(DateTimeZone.forID("Asia/Kolkata")).print(new DateTime(this.createdAt))),
      String.valueOf(approvedAt), String.valueOf(emailedAt), String.valueOf(dispatchedAt));
  }
  /**
   * Only a subset of fields is joined. createdAt goes through Date.toString, so it uses the JVM
   * default zone rather than the Kolkata format used in the CSV.
   */
  @Override
  public String toString() {
    // A null field prints as "null".
    return Joiner.on(",").useForNull("null")
      .join(invoiceNumber, type, clientCode, clientName, status, baseAmount, igst, sgst, cgst, ugst, totalAmount,
        createdAt == null ? null : new Date(createdAt));
    }
  }
