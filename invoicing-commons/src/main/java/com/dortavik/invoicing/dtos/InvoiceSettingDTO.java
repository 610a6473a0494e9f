/*
 * Holds one client's invoicing configuration as a mutable bean. Lombok generates a builder,
 * getters, setters, toString, and both a no-argument and an all-argument constructor, so callers
 * can either build it or fill it field by field. Only hsn has validation constraints, and they
 * apply only when a Bean Validation validator runs on the object.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.enums.AnnexureSortBasis;
import com.dortavik.invoicing.enums.BillingBasis;
import com.dortavik.invoicing.enums.BillingPeriod;
import com.dortavik.invoicing.enums.ElectronicPODApplicability;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.enums.InvoiceGeneration;
import com.dortavik.invoicing.enums.MonthlySegregation;
import com.dortavik.invoicing.enums.RTOPreference;
import com.dortavik.invoicing.enums.SignatureType;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class InvoiceSettingDTO {
  /**
   * Unlike the Boolean wrapper fields below, this primitive defaults to false rather than null,
   * whether it comes from the no-argument constructor or from a builder that never sets it. Lombok
   * names its getter isCustomInvoiceTemplate(), while the wrapper field isCustomAnnexure gets
   * getIsCustomAnnexure().
   */
  private boolean isCustomInvoiceTemplate;
  private Boolean isCustomAnnexure;
  private Boolean displayClientLegalName;
  private Boolean displayInvoicePeriod;
  private String clientCode;
  private String clientName;
  private String serviceType;
  private String annexureCode;
  private String annexureName;
  private Long invoiceTemplateId;
  private String invoiceTemplateName;
  private GstApplicability gstApplicability;
  private String gstStateIsoCode;
  private String gstStateName;
  /**
   * Reuses the GST applicability enum for the address setting.
   */
  private GstApplicability dortavikAddressApplicability;
  private String dortavikAddressStateIsoCode;
  private String dortavikAddressStateName;
  private InvoiceGeneration invoiceGeneration;
  private Integer minUnitsToBill;
  private Integer maxUnitsToBill;
  private MonthlySegregation monthlySegregation;
  private BillingBasis billingBasis;
  private BillingPeriod billingPeriod;
  private Integer billingCycle;
  private String repeatsType;
  private String month;
  private String dom;
  private String dow;
  private Boolean podRequired;
  private ElectronicPODApplicability electronicPODApplicability;
  private Boolean printInvoice;
  private Boolean cdBurn;
  private Boolean printLabel;
  private Boolean printVendorCode;
  private Boolean printIrn;
  private Boolean cashDiscountAllowed;
  private Boolean excludedForPolicy;
  private Boolean digitalSignatureInvoice;
  private Boolean digitalSignatureAnnexure;
  private SignatureType signatureTypeInvoice;
  private SignatureType signatureTypeAnnexure;
  private AnnexureSortBasis annexureSortBasis;
  private AnnexureSortBasis.AnnexureSortDirection annexureSortDirection;
  private Boolean autoSendEmail;
  private RTOPreference rtoPreference;
  private String chargeDescription;
  private Boolean onlyDelivered;
  private Boolean autoInvoiceApproval;
  /**
   * Must be non-null and exactly match one of the listed codes. Every listed code is 4 to 8
   * characters, so the size check adds nothing: "9965" passes, while "99651" fails the pattern.
   */
  @NotNull
  @Size(min = 4, max = 8)
  @Pattern(regexp = "^(9965|996511|9966|996601|996791|99679102|996812)$")
  private String hsn;
  private Boolean isSME;
  private Boolean requireAutoMIS;
}
