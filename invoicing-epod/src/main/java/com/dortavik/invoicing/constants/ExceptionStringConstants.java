/*
 * Holds fixed message texts for exceptions, grouped by the failing step: state changes, OTP
 * checks, uploads, bar code, image and PDF generation, form handling, encryption and SMS sending.
 */
package com.dortavik.invoicing.constants;

public final class ExceptionStringConstants {

  /**
   * Throwing here, rather than only keeping the constructor private, also blocks creation through
   * reflection.
   */
  private ExceptionStringConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }

  public static final String INVALID_STATE_CHANGE_REQUEST = "Invalid state change request";

  public static final String OTP_VERIFICATION_FAILURE = "Failed to verify OTP";

  public static final String UPLOAD_FAILURE = "Failed to upload file";

  public static final String INVALID_FORM_DETAILS = "Invalid form details";

  public static final String BAR_CODE_GENERATION_FAILURE = "Failed to generate bar code";

  public static final String IMAGE_CONVERSION_FAILURE = "Failed to convert image";

  public static final String PDF_GENERATION_FAILURE = "Unable to generate pdf";

  /**
   * This message is for a form that was already submitted, unlike FORM_SUBMISSION_FAILURE below,
   * which names a submit that failed.
   */
  public static final String FORM_RE_SUBMISSION_FAILURE = "Form has already been submitted";

  /**
   * Unlike the others, this is a format template: its single %s must be filled, for example with
   * String.format, before use, or the placeholder shows up literally.
   */
  public static final String E_POD_DUPLICATE_REQUEST = "E-POD already exists for %s";

  public static final String STATE_FIND_BY_ID_FAILURE = "Failed to find state with given details";

  public static final String FORM_APPROVAL_FAILURE = "Failed to approve form";

  public static final String FORM_OPEN_FAILURE = "Failed to open form";

  public static final String FORM_SUBMISSION_FAILURE = "Failed to submit form";

  public static final String FORM_NOTIFICATION_FAILURE = "Failed to send notifications";

  public static final String FORM_REJECTION_FAILURE = "Failed to reject form";

  public static final String FORM_FETCH_FAILURE = "Failed to get form";

  public static final String E_POD_STATE_CREATION_FAILURE = "Failed to create e-pod";

  public static final String ENCRYPTION_FAILURE  = "Encryption failure";

  public static final String SMS_SEND_FAILURE = "Failed to send sms";

  public static final String COURIER_REJECTION_OVERFLOW = "Cannot be rejected anymore";

}
