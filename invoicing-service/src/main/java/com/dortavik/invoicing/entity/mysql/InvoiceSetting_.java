/*
 * Declares the JPA static metamodel for InvoiceSetting, so Criteria API queries can name its
 * attributes through compile-time typed references instead of strings. The JPA provider fills each
 * static field when the persistence unit starts, so the fields are null before that. The class
 * extends BaseServiceSegregator_ to mirror the entity's own superclass, which makes the inherited
 * attributes reachable through this class as well.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.cron.RepeatsType;
import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator_;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.enums.InvoiceGeneration;
import com.dortavik.invoicing.enums.InvoiceSettingStatus;
import com.dortavik.invoicing.enums.MonthlySegregation;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(InvoiceSetting.class)
public abstract class InvoiceSetting_ extends BaseServiceSegregator_ {

  /**
   * The provider binds each reference only if its name and type match the entity field exactly.
   */
  public static volatile SingularAttribute<InvoiceSetting, String> clientCode;
  public static volatile SingularAttribute<InvoiceSetting, String> annexureCode;
  public static volatile SingularAttribute<InvoiceSetting, String> annexureName;
  public static volatile SingularAttribute<InvoiceSetting, Boolean> isCustomAnnexure;
  public static volatile SingularAttribute<InvoiceSetting, Boolean> displayClientLegalName;
  public static volatile SingularAttribute<InvoiceSetting, Boolean> displayInvoicePeriod;
  public static volatile SingularAttribute<InvoiceSetting, InvoiceTemplate> invoiceTemplate;
  public static volatile SingularAttribute<InvoiceSetting, GstApplicability> gstApplicability;
  public static volatile SingularAttribute<InvoiceSetting, Integer> minUnitsToBill;
  public static volatile SingularAttribute<InvoiceSetting, Integer> maxUnitsToBill;
  public static volatile SingularAttribute<InvoiceSetting, Integer> billingCycle;
  public static volatile SingularAttribute<InvoiceSetting, Boolean> podRequired;
  public static volatile SingularAttribute<InvoiceSetting, String> gstStateIsoCode;
  public static volatile SingularAttribute<InvoiceSetting, InvoiceGeneration> invoiceGeneration;
  public static volatile SingularAttribute<InvoiceSetting, MonthlySegregation> monthlySegregation;
  public static volatile SingularAttribute<InvoiceSetting, InvoiceSettingStatus> status;
  public static volatile SingularAttribute<InvoiceSetting, RepeatsType> repeatsType;
  /**
   * These refer to the fields month, dom and dow, which the entity maps to the repeats_months,
   * day_of_month and day_of_week columns.
   */
  public static volatile SingularAttribute<InvoiceSetting, String> month;
  public static volatile SingularAttribute<InvoiceSetting, String> dom;
  public static volatile SingularAttribute<InvoiceSetting, String> dow;
  public static volatile SingularAttribute<InvoiceSetting, String> cronExpression;
}
