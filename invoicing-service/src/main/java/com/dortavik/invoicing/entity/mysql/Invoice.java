/*
 * Maps an invoice row: number, type, client and own tax identifiers and addresses, billing period,
 * amounts and document links. Invoice heads an aggregate and cascades every operation to its
 * template, notes and dispatch details. It also deletes notes or dispatch details detached from
 * it, though Note and DispatchDetails hold those foreign keys. Equality rests on the database id,
 * so only persisted invoices equal other instances.
 */
package com.dortavik.invoicing.entity.mysql;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator;
import com.dortavik.invoicing.enums.InvoiceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "invoice")
@AllArgsConstructor
@NoArgsConstructor
public class Invoice extends BaseServiceSegregator {

  @Getter
  @Setter
  @Column(name = "invoice_number", nullable = false, length = 16)
  private String invoiceNumber;

  @Getter
  @Setter
  @Column(name = "type", nullable = false, length = 32)
  @Enumerated(value = EnumType.STRING)
  private InvoiceType invoiceType;

  @Getter
  @Setter
  @Column(name = "client_code", nullable = false, length = 32)
  private String clientCode;

  @Getter
  @Setter
  @Column(name = "client_entity_name", nullable = false, length = 32)
  private String clientEntityName;

  /**
   * Stored as the constant's name within 64 characters, so renaming an InvoiceStatus constant
   * stops existing rows from mapping.
   */
  @Getter
  @Setter
  @Column(name = "status", nullable = false, length = 64)
  @Enumerated(value = EnumType.STRING)
  private InvoiceStatus status;

  // this is invoicing defined status to track status internally
  @Getter
  @Setter
  @Column(name = "internal_status", nullable = false, length = 64)
  @Enumerated(value = EnumType.STRING)
  private InvoiceStatus internalStatus;

  @Getter
  @Setter
  @Temporal(value = TemporalType.TIMESTAMP)
  @Column(name = "billed_from")
  private Date billedFrom;

  @Getter
  @Setter
  @Temporal(value = TemporalType.TIMESTAMP)
  @Column(name = "billed_to")
  private Date billedTo;

  /**
   * base_amount and total_amount are required, while the four tax amounts below may be null, so
   * sums over them must allow null.
   */
  @Getter
  @Setter
  @Column(name = "base_amount", nullable = false)
  private BigDecimal baseAmount;

  @Getter
  @Setter
  @Column(name = "igst")
  private BigDecimal igst;

  @Getter
  @Setter
  @Column(name = "sgst")
  private BigDecimal sgst;

  @Getter
  @Setter
  @Column(name = "cgst")
  private BigDecimal cgst;

  @Getter
  @Setter
  @Column(name = "ugst")
  private BigDecimal ugst;

  @Getter
  @Setter
  @Column(name = "total_amount", nullable = false)
  private BigDecimal totalAmount;

  @Getter
  @Setter
  @Column(name = "remarks", length = 128)
  private String remarks;

  @Getter
  @Setter
  @Column(name = "dortavik_gstin", nullable = false, length = 16)
  private String dortavikGstin;

  @Getter
  @Setter
  @Column(name = "dortavik_hsc", nullable = false, length = 16)
  private String dortavikHsc;

  @Getter
  @Setter
  @Column(name = "dortavik_address", nullable = false)
  private String dortavikAddress;

  @Getter
  @Setter
  @Column(name = "client_gstin", nullable = false, length = 16)
  private String clientGstin;

  @Getter
  @Setter
  @Column(name = "client_address", nullable = false)
  private String clientAddress;

  @Getter
  @Setter
  @Column(name = "client_pan", nullable = false)
  private String clientPan;

  @Getter
  @Setter
  @Column(name = "place_of_supply", nullable = true, length = 8)
  private String placeOfSupply;

  @Getter
  @Setter
  @Column(name = "url")
  private String url;

  @Getter
  @Setter
  @Column(name = "annexure_code", length = 36)
  private String annexureCode;

  @Getter
  @Setter
  @Column(name = "annexure_url")
  private String annexureUrl;

  @Getter
  @Setter
  @Column(name = "annexure_pdf_url")
  private String annexurePdfUrl;

  @Getter
  @Setter
  @Column(name = "zipped_url")
  private String zippedUrl;

  /**
   * Loaded eagerly and given every lifecycle operation, so saving or deleting an invoice saves or
   * deletes its template too.
   */
  @Getter
  @Setter
  @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  @JoinColumn(name = "invoice_template_id")
  private InvoiceTemplate invoiceTemplate;

  /**
   * Note owns this link, so adding to the list alone writes no foreign key. Dropping a note from
   * the list deletes it on flush. The empty default holds only for the no-args constructor,
   * because the all-args one assigns whatever is passed.
   */
  @Getter
  @Setter
  @JsonIgnore
  @OneToMany(fetch = FetchType.LAZY, mappedBy = "invoice", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<Note> notes = new ArrayList<>(0);

  /**
   * DispatchDetails.invoice must be set for the link to be stored, and nulling this field deletes
   * the old dispatch row on flush. JsonIgnore stops Jackson from walking back through
   * DispatchDetails.invoice.
   */
  @Getter
  @Setter
  @JsonIgnore
  @OneToOne(fetch = FetchType.LAZY, mappedBy = "invoice", cascade = CascadeType.ALL, orphanRemoval = true)
  private DispatchDetails dispatchDetails;

  /**
   * True only for the same reference or for an object of exactly this runtime class with a
   * matching non-null id. Two unsaved invoices with null ids are therefore never equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Invoice that = (Invoice) o;

    return (getId() != null && that.getId() != null && getId().equals(that.getId()));
  }
}
