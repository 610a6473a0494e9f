/*
 * Collects fixed error-message strings for validating invoice custom fields: missing, duplicate,
 * invalid and over-length input. The class cannot be instantiated because its private constructor
 * throws.
 */
package com.dortavik.invoicing.constants;

public final class InvoiceFieldError {
  public static final String INVALID_REQUEST_ERROR = "Invalid Request";
  public static final String MISSING_CLIENT_ERROR = "Missing Client Code";
  public static final String MISSING_SERVICE_ERROR = "Missing Service Type";
  public static final String MISSING_FIELDS_ERROR = "Missing Custom Fields";
  public static final String DUPLICATE_FIELDS_ERROR = "Duplicate Custom Fields Not Allowed";
  public static final String INVALID_FIELD_VALUES = "Invalid Field Values";
  public static final String MISSING_INVOICE_TYPE_ERROR = "Missing Invoice Type";
  public static final String MISSING_ENTITY_NUMBER_ERROR = "Missing Entity Number";
  public static final String MISSING_CUSTOM_FIELD_DATA_ERROR = "Missing Custom Field Data";
  public static final String INVALID_CUSTOM_FIELD_DATA_ERROR = "Invalid Custom Field Data";
  /**
   * The 40 here is only message text; if the enforced length limit changes, this message and the
   * one below have to be changed by hand to match.
   */
  public static final String INVALID_CUSTOM_FIELD_LENGTH_ERROR =
      "Custom Fields can not be more than 40 characters";
  public static final String INVALID_CUSTOM_FIELD_DATA_LENGTH_ERROR =
      "Custom Fields data can not be more than 40 characters";

  private InvoiceFieldError() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
