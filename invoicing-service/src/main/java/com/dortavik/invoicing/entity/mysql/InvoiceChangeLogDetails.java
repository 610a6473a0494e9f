/*
 * Maps one row of invoice_change_log_details, tying an invoice number to a change log id, a
 * cnBookId and an amount. Every column accepts null, and toString prints only these four fields.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseAuditableEntity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Entity
@Table(name = "invoice_change_log_details")
@ToString
public class InvoiceChangeLogDetails extends BaseAuditableEntity {

  @Getter
  @Column(name = "invoice_number")
  private String invoiceNumber;

  @Getter
  @Column(name = "change_log_id")
  private String changeLogId;

  @Getter
  @Column(name = "cn_book_id")
  private String cnBookId;

  @Getter
  @Column(name = "amount")
  private BigDecimal amount;

}
