/*
 * Holds fixed message texts for failures and refused requests around e-POD forms, OTPs, uploads,
 * bar codes, PDFs, encryption and SMS, kept as shared string constants with no behavior.
 */
package com.dortavik.invoicing.epod.constants;

/**
 * Declared final with only static members, so callers read the texts through the class name and
 * nothing can subclass it.
 */
public final class ExceptionStringConstants {
  public static final String INVALID_STATE_CHANGE_REQUEST = "Invalid state change request";
  public static final String OTP_VERIFICATION_FAILURE = "Failed to verify OTP";
  public static final String UPLOAD_FAILURE = "Failed to upload file";
  public static final String INVALID_FORM_DETAILS = "Form not found";
  public static final String BAR_CODE_GENERATION_FAILURE = "Failed to generate bar code";
  public static final String IMAGE_CONVERSION_FAILURE = "Failed to convert image";
  public static final String PDF_GENERATION_FAILURE = "Unable to generate pdf";
  public static final String FORM_RE_SUBMISSION_FAILURE = "Form has already been submitted";
  public static final String CHANGE_RECEIVER_FORM_REJECTION = "Form has already been rejected " +
      "once, cannot change receiver now";
  /**
   * Holds one %s placeholder, so it must be filled before use, for example with String.format;
   * used as it stands, the literal %s appears in the message.
   */
  public static final String E_POD_DUPLICATE_REQUEST = "E-POD already exists for %s";
  public static final String STATE_FIND_BY_ID_FAILURE = "Failed to find state with given details";
  public static final String FORM_APPROVAL_FAILURE = "Failed to approve form";
  public static final String FORM_OPEN_FAILURE = "Failed to open form";
  public static final String FORM_SUBMISSION_FAILURE = "Failed to submit form";
  public static final String CHANGE_RECEIVER_FAILURE = "Failed to change receiver";
  public static final String FORM_REJECTION_FAILURE = "Failed to reject form";
  /**
   * The two sentences are joined at compile time, and the trailing space after the first full stop
   * keeps them apart.
   */
  public static final String FORM_FETCH_FAILURE =
      "Consignee has not submitted the e-pod form. " +
      "Please wait and enter the OTP that he receives on submitting the form";
  public static final String E_POD_STATE_CREATION_FAILURE = "Failed to create e-pod";
  public static final String E_POD_EVENT_FAILURE = "Failed to send e-pod details";
  public static final String ENCRYPTION_FAILURE = "Encryption failure";
  public static final String SMS_SEND_FAILURE = "Failed to send sms";
  public static final String COURIER_REJECTION_OVERFLOW = "Cannot be rejected anymore";
  public static final String RECEIVER_PHONE_NUMBER_EMPTY =
      "Receiver phone number is required";
  public static final String RECEIVER_NAME_EMPTY = "Receiver name is required";

  /**
   * Private and throwing, so even a reflective call that gets past the access check fails instead
   * of creating an instance.
   */
  private ExceptionStringConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
