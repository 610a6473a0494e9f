/*
 * Maps the invoice_template table, where each row names a template and its file for a client code;
 * InvoiceSetting references one row through its invoice_template_id column. The fields are
 * package-private, so other packages reach them only through the Lombok accessors.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@Table(name = "invoice_template")
public class InvoiceTemplate extends BaseServiceSegregator {

  @Column(name = "client_code", nullable = false, length = 32)
  String clientCode;

  /**
   * This field is primitive, so it is never null; the builder and the no-argument constructor both
   * leave it false when it is not set.
   */
  @Column(name = "is_custom", nullable = false)
  boolean isCustom = false;

  @Column(name = "invoice_template_name", nullable = false, length = 128)
  String invoiceTemplateName;

  @Column(name = "file_name", nullable = false, length = 128)
  String fileName;
}
