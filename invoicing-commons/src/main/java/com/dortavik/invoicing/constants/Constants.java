/*
 * Gathers shared literals for the invoicing code: S3 folder and file-name pieces, content types,
 * email template keys, CSV annexure headers, status names, limits and durations, number formats,
 * validation patterns and fixed sets of service and invoice subtypes. Every member is static and
 * set up once at class load, so the sets, the DecimalFormat and the compiled patterns are single
 * shared instances. Path strings carry %s placeholders for String.format-style filling. The
 * annexure header strings end in a newline so data rows can follow them directly.
 */
package com.dortavik.invoicing.constants;

import com.google.common.collect.Sets;
import com.dortavik.cms.constants.ServiceType;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Set;
import java.util.regex.Pattern;

import org.joda.time.DateTimeZone;

public class Constants {
  public static final int INVOICE_NUMBER_LENGTH = 16;
  /**
   * DEFAULT_PAGE_SIZE of 20 sits below this cap of 100.
   */
  public static final int MAX_PAGE_SIZE = 100;
  public static final int DEFAULT_PAGE_SIZE = 20;
  /**
   * 1000 ms times 3600 gives 3,600,000 ms, which is one hour.
   */
  public static final Long EXPIRY_DURATION_MILLS = 1000L * 3600L;
  public static final Integer MAX_COURIER_REJECTIONS = 3;
  /**
   * Built from an int, so this and SEVENTY have scale 0; BigDecimal.equals treats 100 and 100.00
   * as different, so compareTo is the way to test numeric equality.
   */
  public static final BigDecimal ONE_HUNDRED = new BigDecimal(100);
  public static final BigDecimal SEVENTY = new BigDecimal(70);

  public static final String ELECTRONIC_PROOF_OF_DELIVERY_CREATION_HANDLER =
      "electronicProofOfDeliveryCreationHandler";

  /**
   * Two segments and a trailing slash: filling it with INVOICING_FOLDER and INVOICE_FOLDER gives
   * invoicing/invoice/.
   */
  public static final String INVOICING_S3_FOLDER_PATH = "%s/%s/";
  /**
   * Three segments and no trailing slash, so filling it with a, b and documents.zip gives
   * a/b/documents.zip.
   */
  public static final String TRIP_DOCUMENTS_S3_FOLDER_PATH = "%s/%s/%s";
  public static final String TRIP_DOCUMENTS_FOLDER = "document";
  public static final String TRIP_DOCUMENTS_S3_FILE_NAME = "documents.zip";
  public static final String INVOICING_FOLDER = "invoicing";
  public static final String PRO_FORMA_INVOICING_FOLDER = "pro-forma";
  public static final String INVOICE_FOLDER = "invoice";
  public static final String POD = "pod";
  public static final String CLIENT_DOCUMENTS_PATH = "%s/%s/";
  public static final String CLIENT_DOCUMENTS_FOLDER = "client-documents";
  public static final String CLIENT_DOCUMENTS_INVOICES_FOLDER = "invoices";
  /**
   * Takes three arguments in order: the base, the url value and the download file name;
   * String.format inserts them as they are, with no URL encoding.
   */
  public static final String CLIENT_DOCUMENTS_DECORATED_PATH =
      "%s/download/v2?url=%s&downloadfilename=%s";
  public static final String ATTACHMENT_FOLDER = "attachments";
  public static final String PDF_CONTENT_TYPE = "application/pdf";
  public static final String CSV_CONTENT_TYPE = "text/csv";
  public static final String ZIP_CONTENT_TYPE = "application/zip";
  public static final String INVOICE_PREFIX = "INVOICE-";

  public static final String DASH = "-";
  public static final String DOT = ".";
  public static final String NEW_LINE = "\n";
  public static final String FILE_PATH_SEPARATOR = "/";
  public static final String NOTE_PREFIX = "NOTE-";
  public static final String TRIP_DOCUMENT_PREFIX = "TRIP-";
  public static final String ZIP_FILE_TYPE_SUFFIX = ".zip";
  public static final String PDF_FILE_TYPE_SUFFIX = ".pdf";
  public static final String ANNEXURE_PREFIX = "ANNEXURE-";
  public static final String INTERNAL_ANNEXURE_PREFIX = "INTERNAL-ANNEXURE-";
  public static final String CSV_FILE_TYPE_SUFFIX = ".csv";

  /**
   * Holds the same value as CSV_CONTENT_TYPE, and PDF_MIME_FILE_TYPE holds the same value as
   * PDF_CONTENT_TYPE.
   */
  public static final String CSV_MIME_FILE_TYE = "text/csv";
  public static final String PDF_MIME_FILE_TYPE = "application/pdf";

  public static final String DORTAVIK_NOTE_TEMPLATE = "DORTAVIK_NOTE_TEMPLATE";
  public static final String DORTAVIK_HSC_CODE = "996511";
  public static final String DORTAVIK_PAN = "AAFCT0838F";

  public static final String ATTACHMENT_FILE_HEADER = "Attachment-File-Name";
  public static final String CONTENT_DISPOSITON_HEADER = "Content-Disposition";
  public static final String INVOICE_CREATION_INTERNAL = "INVOICE_CREATION_INTERNAL";

  public static final String IRN_GENERATION_EMAIL = "IRN_GENERATION_EMAIL";
  public static final String INVOICE_EMAIL = "INVOICE_EMAIL";
  public static final String INVOICE_ZOOM_CORPORATE_EMAIL = "INVOICE_ZOOM_CORPORATE_EMAIL";
  public static final String INVOICE_DORTAVIK_AIR_EMAIL = "INVOICE_DORTAVIK_AIR_EMAIL";
  public static final String BULK_INVOICE_EMAIL = "BULK_INVOICE_EMAIL";
  public static final String INVOICE_DISPATCH_EMAIL = "INVOICE_DISPATCH_EMAIL";
  public static final String NOTE_CLIENT_BULK_EMAIL_TEMPLATE = "NOTE_CLIENT_BULK_EMAIL_TEMPLATE";
  /**
   * The string that lookups see is INVOICE_CLIENT_EMAIL_TEMPLATE, not the constant's own name.
   */
  public static final String NOTE_CLIENT_EMAIL_TEMPLATE = "INVOICE_CLIENT_EMAIL_TEMPLATE";
  public static final String INVOICE_EMAIL_BOUNCE_NOTIF_TEMPLATE = "INVOICE_EMAIL_BOUNCE_NOTIF";
  public static final String INVOICE_EMAIL_UNKNOWN_NOTIF_TEMPLATE = "INVOICE_EMAIL_UNKNOWN_NOTIF";

  /**
   * This is the same comma that separates the columns in the annexure header strings below.
   */
  public static final String DELIMITER = ",";
  public static final String TRIP = "TRIP ID";

  public static final String TRIPBOOK = "dortavik_prime_billing_api";

  public static final String PROVISION_NOTES_FILENAME_PREFIX = "provision_note";
  public static final String PROVISION_DISCOUNT_FILENAME_PREFIX = "provision_discount";

  public static final String INVOICES_PDF_ZIP_FILENAME_PREFIX = "invoices-pdf-";
  public static final String INVOICES_ANNEXURES_ZIP_FILENAME_PREFIX = "invoices-annexures-";
  public static final String INVOICES_INTERNAL_ANNEXURES_ZIP_FILENAME_PREFIX =
      "invoices-internal-annexures-";
  public static final String INVOICES_ANNEXURES_PDF_ZIP_FILENAME_PREFIX = "invoices-annexures-pdf-";

  public static final String NOTES_PDF_ZIP_FILENAME_PREFIX = "notes-pdf-";
  public static final String NOTES_ANNEXURES_ZIP_FILENAME_PREFIX = "notes-annexures-";
  public static final String NOTES_ANNEXURES_PDF_ZIP_FILENAME_PREFIX = "notes-annexures-pdf-";

  public static final String TRIP_DOCUMENTS_ZIP_FILENAME_PREFIX = "TRIPS-";
  public static final String ATTACHMENTS_ZIP_FILENAME_PREFIX = "ATTACHMENTS-";
  public static final String TEMP_CSV_FILE_NAME = "temp.csv";

  public static final String INVOICE_EXPORT_FILE_NAME_PREFIX = "INVOICES-";
  public static final String NOTE_EXPORT_FILE_NAME_PREFIX = "note-export-";

  /**
   * These four values equal the names of InvoiceStatus constants, so InvoiceStatus.valueOf accepts
   * each of them.
   */
  public static final String INVOICE_CREATED = "CREATED";
  public static final String INVOICE_APPROVED = "APPROVED";
  public static final String INVOICE_EMAILED = "EMAILED";
  public static final String INVOICE_DISPATCHED = "DISPATCHED";

  public static final String ENCRYPTION_SALT = "<ENCRYPTION_SALT>";

  public static final String ANNEXURE_PDF_FROM_CSV_TEMPLATE_CODE = "ANNEXURE_PDF_FROM_CSV";

  public static final String DEFAULT_SYSTEM_USER_NAME = "By System";
  public static final String DEFAULT_SYSTEM_EMAIL = "system@company.example";
  public static final String DISPATCH_TEMPLATE_KEY = "dispatch_template.xlsx";

  public static final String DEFAULT_BCC_EMAIL = "bcc@company.example";
  public static final String DEFAULT_FINANCE_GROUP_EMAIL = "revenue.finance@company.example";
  public static final String ZOOM_FINANCE_GROUP_EMAIL = "revenue_zoom@company.example";
  public static final String DORTAVIK_MANUAL_INVOICE_TEMPLATE = "DORTAVIK_MANUAL_INVOICE_TEMPLATE";
  /**
   * This is an Integer, while the not-applicable rate below is a BigDecimal zero, so the two need
   * converting to a common type before they are compared or used together in arithmetic.
   */
  public static final Integer PERCENTAGE_FOR_GST_APPLICABLE = 12;
  public static final BigDecimal PERCENTAGE_FOR_GST_NOT_APPLICABLE = BigDecimal.ZERO;
  public static final String CHANGE_LOG_NOTE_CREATION_ERROR_FILE = "error-file";
  public static final String EMAIL_ERROR_FILE = "email-error-file";
  public static final String INVOICE_STATUS_ERROR_FILE = "invoice-status-error-file";
  public static final String NOTE_STATUS_ERROR_FILE = "note-status-error-file";
  public static final String INVOICING_SYSTEM_USERNAME = "SYSTEM";
  public static final String PROVISION = "Provision";
  /**
   * Two-digit day and month and a four-digit year, separated by slashes.
   */
  public static final String DATE_FORMAT = "dd/MM/yyyy";
  /**
   * A bare abbreviation string; the IST field below resolves the Asia/Kolkata zone through
   * Joda-Time instead.
   */
  public static final String TIME_ZONE_IST = "IST";
  public static final String NOT_CREATED_YET = "NOT CREATED YET";

  public static final Integer BULK_EMAIL_BATCH_SIZE = 10;

  public static final Integer FIRST = 0;
  public static final Integer SECOND = 2;
  public static final Integer PATTERN_SEARCH_MIN_LENGTH = 3;
  public static final int DEFAULT_EMAIL_LOG_MAX_AGE_DAYS = 5;
  public static final int DEFAULT_INVOICE_CREDIT_PERIOD_BUFFER = 0;
  /**
   * 5 * 24 * 60 * 60 = 432,000 is worked out in int first, then the 1000L factor lifts it to long:
   * 432,000,000 ms, which is five days.
   */
  public static final long DEFAULT_REJECTION_THRESHOLD_MILLIS = 5 * 24 * 60 * 60 * 1000L;
  public static final String UPDATED_TIMESTAMP = "updatedTimestamp";
  public static final String VERSION = "recordVersionNumber";
  public static final String AUDIT_APP_ID = "INVOICING";
  /**
   * 17 columns; any row written under this header must keep the same comma-separated order.
   */
  public static final String NOTE_ANNEXURE_HEADERS_ZOOM =
      "Client Code,Client Display Name,Invoice Number,Invoice Created Date,Note Number,"
          + "Note Nature,Note Created Date,Overall Note Type,Consignment Number,"
          + "Change Date/Time,Change Component,Old Value,New Value,Reason,Comment,"
          + "Amount Difference,Transaction Type\n";
  /**
   * 15 columns: Journey Number takes the place of Consignment Number, and the Reason and Comment
   * columns are dropped.
   */
  public static final String NOTE_ANNEXURE_HEADERS_CHANGE_EVENT_PRIME =
      "Client Code,Client Display Name,Invoice Number,Invoice Created Date,Note Number,"
          + "Note Nature,Note Created Date,Overall Note Type,Journey Number,"
          + "Change Date/Time,Change Component,Old Value,New Value,Amount Difference,"
          + "Transaction Type\n";
  /**
   * 12 columns, with a single Amount column where the other layouts have old and new values.
   */
  public static final String NOTE_ANNEXURE_HEADERS_PRIME =
      "Client Code,Client Display Name,Invoice Number,Invoice Created Date,Note Number,"
          + "Note Nature,Note Created Date,Overall Note Type,Journey Number,Amount,"
          + "Reason,Remarks\n";
  public static final String DISCOUNT_NOTE_CATEGORY = "DISCOUNT";
  public static final String CREDIT_DEBIT_NOTE_CHANGE_EVENT_CATEGORY = "CHANGE_LOGS";
  /**
   * 12 columns keyed by consignment, with one Total Change column in place of per-component
   * values.
   */
  public static final String DISCOUNT_ANNEXURE_HEADERS =
      "Client Code,Client Display Name,Invoice Number,Invoice Created Date,Note Number,"
          + "Note Nature,Note Created Date,Overall Note Type,Consignment Number,"
          + "Change Date/Time,Total Change,Transaction Type\n";
  /**
   * Takes one %s argument, filled in with String.format.
   */
  public static final String EMAIL_ERROR_TEMPLATE_MISSING = "Missing email template: %s.";
  public static final String PARAM_KEY_USERNAME = "UserName";
  public static final String PARAM_KEY_USER_EMAIL_ID = "UserEmailID";
  public static final String PARAM_KEY_USER_CONTACT_NUMBER = "UserContactNumber";
  public static final String PARAM_KEY_CLIENT_NAME = "clientName";
  public static final String PARAM_KEY_FINANCE_GROUP_EMAIL = "financeGroupEmail";
  public static final String PARAM_KEY_EMAIL_SERVICE_DTO = "EmailServiceDTO";
  public static final String PARAM_KEY_FORMATTER = "formatter";

  /**
   * Prints at least one integer digit and exactly two decimals, with no grouping: 5 gives 5.00 and
   * 1234.5 gives 1234.50. More than eight integer digits still print in full. The default
   * HALF_EVEN rounding turns 0.125 into 0.12.
   */
  public static final DecimalFormat decimalFormat = new DecimalFormat("#######0.00");
  /**
   * forID runs at class load and throws IllegalArgumentException if the id is unknown.
   */
  public static final DateTimeZone IST = DateTimeZone.forID("Asia/Kolkata");
  /**
   * Both labels end in " : ", so the number can be appended straight after them.
   */
  public static final String CONSIGNMENT_NUMBER = "Consignment Number : ";
  public static final String TRIP_NUMBER = "Trip Number : ";
  public static final String DOCUMENTS_NOT_AVAILABLE = "Documents not available";
  public static final String ZOOM_RETAIL_CLIENT_CODE = "ZRETL";

  public static final String DORTAVIK_LEGAL_NAME = "Northwind Freight Company";

  public static final String STATE_CODE_PREFIX = "IN-";

  public static final String POST_BODY_UID = "uid";

  /**
   * Holds two of the three InvoiceSubType values; NORMAL is left out.
   */
  public static final Set<InvoiceSubType> RETAIL_SUB_TYPES =
      Sets.newHashSet(InvoiceSubType.NORMAL_TO_PAY, InvoiceSubType.RETAIL);
  /**
   * Both members also appear in ZOOM_SERVICES below.
   */
  public static final Set<ServiceType> RETAIL_SERVICE_TYPES =
      Sets.newHashSet(ServiceType.ZOOM_CORPORATE, ServiceType.ZOOM_RETAIL);

  public static final Set<ServiceType> PROVISION_NOTE_SERVICE_TYPES =
      Sets.newHashSet(ServiceType.ZOOM_CORPORATE, ServiceType.ZOOM_FRANCHISE,
          ServiceType.DORTAVIK_AIR);

  /**
   * Holds the name() strings of the same three types as the set above; adding a type to one set
   * but not the other makes enum-based and string-based checks disagree.
   */
  public static final Set<String> PROVISION_NOTE_SERVICE_TYPES_STRING =
      Sets.newHashSet(ServiceType.ZOOM_CORPORATE.name(), ServiceType.ZOOM_FRANCHISE.name(),
          ServiceType.DORTAVIK_AIR.name());

  /**
   * Four types: DORTAVIK_AIR together with the three ZOOM_ types.
   */
  public static final Set<ServiceType> ZOOM_SERVICES =
      Sets.newHashSet(
          ServiceType.DORTAVIK_AIR, ServiceType.ZOOM_RETAIL, ServiceType.ZOOM_FRANCHISE,
          ServiceType.ZOOM_CORPORATE);

  /**
   * Multiplying by this flips the sign and keeps the other operand's scale, since -1 has scale 0:
   * 250.50 becomes -250.50.
   */
  public static final BigDecimal NEGATIVE_MULTIPLIER = new BigDecimal(-1);
  /**
   * DACC_LINE_1, an invoice number, CREATED_ON and a date join into one readable line because the
   * spaces are already built into these pieces.
   */
  public static final String DACC_LINE_1 = "Dacc Documents for Invoice Number ";
  public static final String CREATED_ON = " created on ";
  public static final String DACC_DOCUMENT = "Dacc_Document_";

  /**
   * Anchored at both ends, so the whole value must equal one of the six listed codes; 99651, for
   * example, fails. It is held as a String, not as a compiled Pattern.
   */
  public static final String HSN_ALLOWED_REGEX = "^(9965|996511|9966|996601|996791|99679102)$";
  /**
   * A literal C, then one of P Z A G R F E (group 1), then I, BS, N or P (group 2), then two
   * capital letters and 10 or 11 digits. Matches are therefore 15 to 17 characters long, e.g.
   * CPIAB0123456789 has 15. The pattern is unanchored, so find() also hits inside longer text,
   * while matches() needs the whole string. The leading C equals InvoiceIssuer.DORTAVIK's code.
   */
  public static final Pattern INVOICE_NUMBER_PATTERN =
      Pattern.compile("[C]([PZAGRFE])(I|BS|N|P)[A-Z]{2}[0-9]{10,11}");
  /**
   * Same shape as the invoice pattern, but with CN or DN as group 2, so note numbers are 16 or 17
   * characters long.
   */
  public static final Pattern NOTE_NUMBER_PATTERN =
      Pattern.compile("[C]([PZAGRFE])(CN|DN)[A-Z]{2}[0-9]{10,11}");

  public static final String SYSTEM_ROLE = "SYSTEM";

  public static final String CLIENT_CODE_KEY = "CLIENT_CODE";
  public static final String SERVICE_TYPE_KEY = "SERVICE_TYPE";
  /**
   * 86,399,999 is one millisecond short of 24 hours, so the start of a day plus this value is
   * 23:59:59.999 of that same day.
   */
  public static final int MILLIES_IN_A_DAY = 86399999;
}
