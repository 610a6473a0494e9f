/*
 * Holds fixed response texts for search-filter and date-range validation, for invoice and
 * split-invoice creation requests, for dispatch and for saving invoice settings. Any edit changes
 * the exact wording callers receive.
 */
package com.dortavik.invoicing.constants;

public class ResponseMessage {
  public static final String MINOR_SEARCH_MISSING_FILTERS = "Filters cannot be empty!";
  public static final String FROM_TO_DATE_ERROR = "From date should be smaller than to date!";
  public static final String NOT_EMPTY = "Cannot be empty";
  public static final String INVOICE_CREATION_REQUEST_SUCCESSFUL =
      "Request for invoice creation successful.";
  public static final String DISPATCH_SUCCESSFUL = "Invoices dispatched successfully.";
  public static final String SPLIT_INVOICE_CREATION_REQUEST_SUCCESSFUL =
      "Request for split invoice creation successful.";
  public static final String INVOICE_SETTINGS_SAVE_SUCCESSFUL =
      "Request for invoice setting save/update successful.";
}
