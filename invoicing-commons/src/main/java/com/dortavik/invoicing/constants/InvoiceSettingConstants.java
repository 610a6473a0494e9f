/*
 * Names the default invoice template and the Velocity .vm template files for GST invoices and unit
 * invoices.
 */
package com.dortavik.invoicing.constants;

public class InvoiceSettingConstants {
  public static final String DORTAVIK_INVOICE_TEMPLATE_NAME = "Dortavik Invoice Template";
  public static final String DORTAVIK_INVOICE_TEMPLATE_FILENAME = "GSTInvoiceTemplate.vm";
  public static final String UNIT_INVOICE_TEMPLATE_FILENAME = "UnitInvoiceTemplate.vm";
}
