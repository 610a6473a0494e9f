/*
 * Maps each row of the invoice_setting table to one client's invoicing configuration, with
 * annexure and display flags, GST choice, unit limits and schedule fields, and links it to exactly
 * one InvoiceTemplate row. Lombok generates the accessors, both constructors and a builder, so JPA
 * can load the entity through the no-argument constructor and code can assemble it through the
 * builder.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.cron.RepeatsType;
import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.enums.InvoiceGeneration;
import com.dortavik.invoicing.enums.InvoiceSettingStatus;
import com.dortavik.invoicing.enums.MonthlySegregation;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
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
@Table(name = "invoice_setting")
public class InvoiceSetting extends BaseServiceSegregator {

  @Column(name = "client_code", nullable = false, length = 32)
  private String clientCode;

  @Column(name = "annexure_code")
  private String annexureCode;

  @Column(name = "annexure_name")
  private String annexureName;

  @Column(name = "is_custom_annexure")
  private Boolean isCustomAnnexure;

  @Column(name = "display_client_legal_name")
  private Boolean displayClientLegalName;

  @Column(name = "display_invoice_period")
  private Boolean displayInvoicePeriod;

  /**
   * Eager fetch loads the template together with the setting. Cascade ALL carries persist, merge
   * and remove of a setting through to its template. Because the join column is non-null, a
   * setting cannot be saved without a template.
   */
  @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
  @JoinColumn(name = "invoice_template_id", nullable = false)
  private InvoiceTemplate invoiceTemplate;

  /**
   * The column stores the constant's name, so renaming a constant orphans existing rows while
   * reordering constants is harmless; each name must fit in 32 characters.
   */
  @Column(name = "gst_applicability", length = 32)
  @Enumerated(EnumType.STRING)
  private GstApplicability gstApplicability;

  @Column(name = "gst_state_iso_code")
  private String gstStateIsoCode;

  @Column(name = "pod_required")
  private Boolean podRequired;

  @Column(name = "invoice_generation")
  @Enumerated(EnumType.STRING)
  private InvoiceGeneration invoiceGeneration;

  @Column(name = "billing_cycle")
  private Integer billingCycle;

  @Column(name = "status")
  @Enumerated(EnumType.STRING)
  @Builder.Default
  private InvoiceSettingStatus status = InvoiceSettingStatus.PROCESSED;

  @Column(name = "min_units_to_bill")
  private Integer minUnitsToBill;

  @Column(name = "max_units_to_bill")
  private Integer maxUnitsToBill;

  @Column(name = "monthly_segregation")
  @Enumerated(EnumType.STRING)
  private MonthlySegregation monthlySegregation;

  @Column(name = "repeats_type")
  @Enumerated(EnumType.STRING)
  private RepeatsType repeatsType;

  /**
   * This field and the next two are named differently from their columns, so JPQL and Criteria
   * queries must use month, dom and dow rather than the column names.
   */
  @Column(name = "repeats_months")
  private String month;

  @Column(name = "day_of_month")
  private String dom;

  @Column(name = "day_of_week")
  private String dow;

  @Column(name = "cron_expression")
  private String cronExpression;

}
