/*
 * Renders invoices, annexures and credit or debit notes from templates into PDFs, stores them
 * under per-invoice S3 folders, and advances invoice or note statuses as each stage completes. The
 * generate methods gather state names, client settings and, for trip invoices, trip-book and city
 * data. They build a parameter map in getInvoiceHtml, generateAnnexurePdfHtml or getNoteHtml, bind
 * it with templateDataBinder, convert the HTML with PdfUtils and hand the bytes to an upload
 * method. Upload methods write under invoicing/<invoiceNumber>/, record the returned URL on the
 * entity and only then change status. Retail invoices also get a public copy under
 * client-documents/invoices/; note PDFs are stitched onto that copy, and its encoded download link
 * is published as an InvoiceDocumentPreparedDTO. PDF generation failures raise InvoicingException,
 * while the public-copy trigger and append methods catch and log their own failures.
 */
package com.dortavik.invoicing.service.impl;

import com.amazonaws.services.s3.model.S3Object;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.service.s3.IS3Service;
import com.dortavik.finance.utils.EncryptionUtils;
import com.dortavik.finance.zoom.dto.InvoiceDocumentPreparedDTO;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.entity.mongo.AnnexureFieldsMaster;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.InvoiceType;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.event.producer.zoom.IPublisher;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mongo.AnnexureFieldsMasterRepository;
import com.dortavik.invoicing.service.CityService;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.service.NoteHelperService;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.invoicing.service.TemplateDataBinder;
import com.dortavik.invoicing.service.VelocityImageDataService;
import com.dortavik.invoicing.utils.AnnexurePdfUtils;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.invoicing.utils.NumberToWordUtil;
import com.dortavik.invoicing.utils.PdfUtils;
import com.dortavik.invoicing.utils.VelocityPrimeUtils;
import com.dortavik.meta.dtos.CityDTO;
import com.dortavik.meta.dtos.StateDTO;
import com.dortavik.prime.billing.dto.tripbook.TripBookAnnexureDto;
import com.dortavik.resource.access.dto.UrlDto;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class InvoiceUploadServiceImpl implements InvoiceUploadService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceUploadServiceImpl.class);

  private final TemplateDataBinder templateDataBinder;

  private InvoiceHelperService invoiceHelperService;

  private NoteHelperService noteHelperService;

  private StateCacheService stateCacheService;

  private ClientService clientService;

  private CityService cityService;

  private InvoiceSettingService invoiceSettingService;

  private AnnexureFieldsMasterRepository annexureFieldsMasterRepository;

  private PrimeBillingClient primeBillingClient;

  private InvoiceComponentService invoiceComponentService;

  private CommonHelperService commonHelperService;

  private IPublisher invoiceDocumentPublisher;

  private IS3Service s3Service;

  private VelocityImageDataService velocityImageDataService;

  /**
   * Base of the public download links built in decorateAndSharePublicUrl.
   */
  @Value("${public.access.resource.url}")
  private String publicAccessResourceUrl;

  @Autowired
  public InvoiceUploadServiceImpl(TemplateDataBinder templateDataBinder,
      InvoiceHelperService invoiceHelperService,
      StateCacheService stateCacheService,
      ClientService clientService,
      NoteHelperService noteHelperService,
      CityService cityService,
      AnnexureFieldsMasterRepository annexureFieldsMasterRepository,
      InvoiceSettingService invoiceSettingService,
      PrimeBillingClient primeBillingClient,
      InvoiceComponentService invoiceComponentService,
      CommonHelperService commonHelperService,
      IPublisher invoiceDocumentPublisher,
      IS3Service s3Service,
      VelocityImageDataService velocityImageDataService) {

    this.templateDataBinder = templateDataBinder;
    this.invoiceHelperService = invoiceHelperService;
    this.stateCacheService = stateCacheService;
    this.clientService = clientService;
    this.noteHelperService = noteHelperService;
    this.cityService = cityService;
    this.annexureFieldsMasterRepository = annexureFieldsMasterRepository;
    this.invoiceSettingService = invoiceSettingService;
    this.primeBillingClient = primeBillingClient;
    this.invoiceComponentService = invoiceComponentService;
    this.commonHelperService = commonHelperService;
    this.invoiceDocumentPublisher = invoiceDocumentPublisher;
    this.s3Service = s3Service;
    this.velocityImageDataService = velocityImageDataService;
  }

  /**
   * Stores the invoice PDF in invoicing/<invoiceNumber>/ under the file name from CommonUtils, so
   * invoice INV1 lands in folder invoicing/INV1/. It writes the returned URL onto the invoice and
   * then moves the internal status to PDF_UPLOADED. The generate methods call this last, after
   * they have set PDF_CREATED.
   */
  @Override
  public String uploadInvoice(Invoice invoice, byte[] byteArr) {
    String filename = CommonUtils.getInvoiceS3FileName(invoice);
    String uploadPath = String
        .format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    String fileUrl = commonHelperService.uploadFile(filename, uploadPath, byteArr);
    invoice.setUrl(fileUrl);

    invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.PDF_UPLOADED);

    return fileUrl;
  }

  /**
   * Reads the current public copy at client-documents/invoices/<invoiceNumber>.pdf, stitches the
   * given bytes onto it and uploads the result under the same name and folder. Any failure,
   * including a missing public copy, is logged and swallowed, so callers carry on; a failure
   * before the upload leaves the stored copy untouched.
   */
  @Override
  public void appendToPublicRetailInvoiceCopy(byte[] byteArrToAppend, String invoiceNumber) {
    String clientInvoiceAbsoluteS3Key = getClientInvoiceAbsoluteS3Key(invoiceNumber);

    // Declared outside the try so the finally block can close whatever object was fetched, even
    // when reading it fails.
    S3Object s3Object = null;
    try {
      log.info("Fetching retail public document of invoice - {} by key - {}",
          invoiceNumber, clientInvoiceAbsoluteS3Key);
      s3Object = commonHelperService.getS3File(clientInvoiceAbsoluteS3Key);
      byte[] existingByteArr = IOUtils.toByteArray(s3Object.getObjectContent());
      log.info("Stitching pdf of retail invoice {}", invoiceNumber);
      byte[] stitchedByteArr = CommonUtils.stitchPdf(existingByteArr, byteArrToAppend);
      log.info("Uploading stitched pdf for retail invoice {}", invoiceNumber);
      // The stitched bytes go back to the same folder and <invoiceNumber>.pdf name that
      // getClientInvoiceAbsoluteS3Key read from, so later appends build on this result.
      commonHelperService.uploadFile(invoiceNumber.concat(".pdf"),
          getClientInvoiceS3Path(),
          stitchedByteArr);
    } catch (Exception e) {
      log.error("Failed to read/append note to public invoice document. Error - {}", e);
    } finally {
      s3Service.close(s3Object);
    }

  }

  /**
   * Rebuilds the public retail copy from the private invoice PDF instead of extending the existing
   * public one. It stitches on each note PDF and then uploads and publishes the result through
   * notifyAndSharePublicRetailInvoiceCopy. An invoice with no recorded URL is skipped as a whole,
   * notes without a URL are skipped one by one, and any exception is logged instead of thrown.
   */
  @Override
  public void triggerNotifyAndSharePublicRetailInvoiceCopy(Invoice invoice, String cnote, List<Note> notes) {
    if (StringUtils.isEmpty(invoice.getUrl())) {
      log.info("No invoice document found. Skipping");
      return;
    }

    String filename = CommonUtils.getInvoiceS3FileName(invoice);
    String uploadPath = String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    S3Object s3Object = null;
    try {
      s3Object = commonHelperService.getS3File(uploadPath.concat(filename));
      byte[] existingByteArr = IOUtils.toByteArray(s3Object.getObjectContent());
      // Each stitch result becomes the input for the next note, so every note with a URL is folded
      // into one document in list order.
      for (Note note: notes) {
        if (StringUtils.isEmpty(note.getUrl())) {
          continue;
        }
        String noteS3FileName = CommonUtils.getNoteS3FileName(note);
        // Notes live in the same per-invoice folder as the invoice itself, which matches where
        // uploadNote and uploadNoteWithoutStatusChange write them.
        String noteS3Path = String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
        S3Object noteS3Object = commonHelperService.getS3File(noteS3Path.concat(noteS3FileName));
        byte[] byteToAppend;
        // Each note stream is closed right after reading, also when reading throws.
        try {
          byteToAppend = IOUtils.toByteArray(noteS3Object.getObjectContent());
        } finally {
          s3Service.close(noteS3Object);
        }

        existingByteArr = CommonUtils.stitchPdf(existingByteArr, byteToAppend);
      }
      notifyAndSharePublicRetailInvoiceCopy(existingByteArr, invoice.getInvoiceNumber(), cnote);
    } catch (Exception e) {
      log.error("Error in publishing public retail invoice copy. Error - {}", e);
    } finally {
      s3Service.close(s3Object);
    }
  }

  /**
   * Fetches one note PDF from its invoice's folder and appends it to the public retail copy. A
   * note without a URL is skipped.
   */
  @Override
  public void triggerAppendNoteDocumentToRetailInvoiceDocument(Invoice invoice, Note note) {
    if (StringUtils.isEmpty(note.getUrl())) {
      log.info("No note document found. Skipping...");
      return;
    }

    String noteS3FileName = CommonUtils.getNoteS3FileName(note);
    String noteS3Path = String.format("%s/%s/", "invoicing",
        invoice.getInvoiceNumber());

    S3Object noteS3Object = null;
    try {
      noteS3Object = commonHelperService.getS3File(noteS3Path.concat(noteS3FileName));
      byte[] byteToAppend = IOUtils.toByteArray(noteS3Object.getObjectContent());

      // appendToPublicRetailInvoiceCopy catches its own errors, so the catch below covers only
      // fetching and reading the note.
      appendToPublicRetailInvoiceCopy(byteToAppend, invoice.getInvoiceNumber());
    } catch (Exception e) {
      log.error("Error in publishing public retail invoice copy. Error - {}", e);
    } finally {
      s3Service.close(noteS3Object);
    }
  }

  /**
   * Uploads the bytes as <fileName>.pdf under client-documents/invoices/, the key that
   * appendToPublicRetailInvoiceCopy later reads and rewrites, and then publishes a download link
   * for the cnote. Unlike the trigger methods it lets exceptions propagate, which is why
   * generateAndUploadRetailInvoice wraps the call in its own try.
   */
  @Override
  public void notifyAndSharePublicRetailInvoiceCopy(byte[] byteArr, String fileName, String cnote) throws JsonProcessingException {
    log.info("Uploading invoice document in public retail document bucket for cnote - ", cnote);
    String fileUrl = commonHelperService.uploadFile(fileName.concat(".pdf"),
                                                    getClientInvoiceS3Path(), byteArr);
    decorateAndSharePublicUrl(fileUrl, cnote);
  }

  /**
   * Wraps the storage URL and the current time in a UrlDto and hex-encodes its string form through
   * EncryptionUtils. It then embeds that value in a download link under publicAccessResourceUrl
   * that suggests <cnote>.pdf as the file name. The publisher sends this link, not the storage
   * URL, together with the cnote.
   */
  private void decorateAndSharePublicUrl(String fileUrl, String cnote) throws JsonProcessingException {
    log.info("Decorating invoice document url to make it publically accessable - ", cnote);

    UrlDto urlDto = UrlDto.builder()
        .url(fileUrl)
        .timestamp(System.currentTimeMillis()).build();

    String hexEncodedUrl = EncryptionUtils.hexEncode(urlDto.toString(),
        "YOUR_ENCRYPTION_KEY");

    // For cnote CN1 the result has the form
    // <publicAccessResourceUrl>/download/v2?url=<encoded>&downloadfilename=CN1.pdf.
    String decoratedPath =
        String.format("%s/download/v2?url=%s&downloadfilename=%s",
            publicAccessResourceUrl, hexEncodedUrl, cnote.concat(".pdf"));

    log.info("Decorated path - {}", decoratedPath);

    InvoiceDocumentPreparedDTO documentPreparedDTO = new InvoiceDocumentPreparedDTO();
    documentPreparedDTO.setCnote(cnote);
    documentPreparedDTO.setEncodedUrl(decoratedPath);

    invoiceDocumentPublisher.publish(documentPreparedDTO);
  }

  /**
   * For invoice number INV1 this gives client-documents/invoices/INV1.pdf, the same key
   * notifyAndSharePublicRetailInvoiceCopy uploads to.
   */
  private String getClientInvoiceAbsoluteS3Key(String fileName) {
    return getClientInvoiceS3Path().concat(fileName).concat(".pdf");
  }

  /**
   * Folder for public retail copies. The trailing slash lets a file name be concatenated directly.
   */
  private String getClientInvoiceS3Path() {
    return String.format("%s/%s/",
        "client-documents",
        "invoices");
  }

  /**
   * Stores the annexure bytes (CSV bytes when called from generateAnnexureCsvAndUpload) in the
   * invoice folder, records them as annexureUrl and moves the internal status to
   * ANNEXURE_UPLOADED.
   */
  @Override
  public String uploadAnnexure(Invoice invoice, byte[] byteArr) {
    String filename = CommonUtils.getAnnexureS3FileName(invoice);
    String uploadPath = String
        .format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    String fileUrl = commonHelperService.uploadFile(filename, uploadPath, byteArr);
    invoice.setAnnexureUrl(fileUrl);

    invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.ANNEXURE_UPLOADED);

    return fileUrl;
  }

  /**
   * Stores the note PDF in its invoice's folder and then runs three status steps in order:
   * PDF_UPLOADED, a note-status move from CREATED to READY_FOR_APPROVAL, and READY_FOR_APPROVAL as
   * the plain status. The TRIP path of generateNoteAndUpload uses this method, while the
   * CONSIGNMENT path uses uploadNoteWithoutStatusChange.
   */
  @Override
  public String uploadNote(Note note, byte[] notePdf, String invoiceNumber) {
    String filename = CommonUtils.getNoteS3FileName(note);
    String uploadPath = String
        .format("%s/%s/", "invoicing", invoiceNumber);
    String fileUrl = commonHelperService.uploadFile(filename, uploadPath, notePdf);
    note.setUrl(fileUrl);

    noteHelperService.changeStatusWithoutAuthorization(note, InvoiceStatus.PDF_UPLOADED);
    noteHelperService.changeNoteStatusWithoutAuthorization(note, InvoiceStatus.CREATED,
        InvoiceStatus.READY_FOR_APPROVAL);
    noteHelperService.changeStatusWithoutAuthorization(note, InvoiceStatus.READY_FOR_APPROVAL);

    return fileUrl;
  }

  /**
   * Stores the rendered annexure PDF, records annexurePdfUrl and sets the internal status to
   * READY_FOR_APPROVAL. The invoice-status change that follows takes invoice.getStatus() as read
   * after that internal change as its from-status, so it moves whatever status the invoice has
   * then to READY_FOR_APPROVAL.
   */
  @Override
  public String uploadAnnexurePdf(Invoice invoice, byte[] byteArr) {
    String filename = CommonUtils.getAnnexurePdfS3FileName(invoice);
    String uploadPath = String
            .format("%s/%s/", "invoicing", invoice.getInvoiceNumber());
    String fileUrl = commonHelperService.uploadFile(filename, uploadPath, byteArr);
    invoice.setAnnexurePdfUrl(fileUrl);
    invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice,
        InvoiceStatus.READY_FOR_APPROVAL);
    invoiceHelperService.changeInvoiceStatusWithoutAuthorization(invoice, invoice.getStatus(),
        InvoiceStatus.READY_FOR_APPROVAL);
    return fileUrl;
  }

  /**
   * Renders and stores the invoice PDF. The place-of-supply code is looked up for a display name
   * and the client name is resolved from settings. For TRIP invoices, the trip ids of the
   * invoice's mappings are sent to primeBillingClient to load trip-book rows. An invoice with no
   * mappings, or with no rows returned, fails with InvoicingException before any PDF is made.
   */
  @Override
  public String generateInvoiceAndUpload(Invoice invoice, String templateFileName) {
    String stateName = stateCacheService
        .getStateDetailsByStateCode(invoice.getPlaceOfSupply()).getDisplayName();

    InvoiceSetting settings = invoiceSettingService.getSettings(invoice.getClientCode());
    // An explicit client entity name wins. Otherwise the legal name is fetched only when
    // displayClientLegalName is true, and a null or false flag gives an empty string. For example,
    // a null entity name with the flag true yields the client's legal entity name.
    String clientName = invoice.getClientEntityName() == null ? BooleanUtils
        .isTrue(settings.getDisplayClientLegalName()) ? clientService
        .getClientLegalEntityName(invoice.getClientCode()) : "" : invoice.getClientEntityName();

    ComponentType componentType = invoiceComponentService
        .getComponentTypeByInvoiceId(invoice.getId());
    Map<String, CityDTO> cityCodeToCityDtoMap = Maps.newHashMap();
    List<TripBookAnnexureDto> tripBookDetailDtos = Lists.newArrayList();
    // Only TRIP invoices load the city map and trip-book rows. Every other component type renders
    // with the empty map and the empty list created above.
    switch (componentType) {
      case TRIP:
        cityCodeToCityDtoMap = cityService.getCityCodeToCityDtoMap();
        List<InvoiceTripDetails> invoiceComponentMappings = (List<InvoiceTripDetails>) invoiceComponentService
            .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.TRIP);
        // Checked before the remote call, so an invoice without trip mappings never queries the
        // billing client.
        if (CollectionUtils.isEmpty(invoiceComponentMappings)) {
          throw new InvoicingException(
              "No component mappings found for invoice number : " + invoice.getInvoiceNumber());
        }

        // The request is the service type's enum name plus the trip ids taken from the mappings;
        // getResponse() unwraps the returned rows.
        tripBookDetailDtos = primeBillingClient
            .getTripBookDetails(invoice.getServiceType().name(), invoiceComponentMappings.stream()
                .map(InvoiceTripDetails::getTripId)
                .collect(Collectors.toList())).getResponse();
        if (CollectionUtils.isEmpty(tripBookDetailDtos)) {
          throw new InvoicingException(
              "No trip book details dtos found for trips asscociated with invoice number : "
                  + invoice.getInvoiceNumber());
        }
        break;
      default:
        break;
    }

    // Passing null for descriptionDTOS and no cnote makes getInvoiceHtml use the
    // annexure-reference description.
    String invoiceHtml = getInvoiceHtml(invoice, stateName, invoice.getPlaceOfSupply(),
                                        clientName, templateFileName,
                                        tripBookDetailDtos,
                                        cityCodeToCityDtoMap, null);

    // PDF_CREATED is set only after generatePdf succeeds. Any failure is rethrown as
    // InvoicingException carrying the cause's message, so uploadInvoice is never reached with the
    // empty array.
    byte[] invoicePdf = new byte[0];
    try {
      invoicePdf = PdfUtils.generatePdf(invoiceHtml);
      invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.PDF_CREATED);
    } catch (Exception e) {
        log.error("Unable to generate pdf for Note, error -  ", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to generate pdf " + e.getMessage());
    }
    return uploadInvoice(invoice, invoicePdf);
  }

  /**
   * Builds the annexure PDF from CSV text rather than from trip-book rows. A null invoice is
   * rejected up front, and success ends in uploadAnnexurePdf, which marks the invoice ready for
   * approval.
   */
  @Override
  public String generateAnnexurePdfFromCsvAndUpload(Invoice invoice, String csv, String templateName) {

    if (invoice == null) {
      throw new InvoicingException(
              "invoice cannot be null to create annexurePdf");
    }
    InvoiceSetting settings = invoiceSettingService.getSettings(invoice.getClientCode());
    String clientName = invoice.getClientEntityName() == null ? BooleanUtils
            .isTrue(settings.getDisplayClientLegalName()) ? clientService
            .getClientLegalEntityName(invoice.getClientCode()) : "" : invoice.getClientEntityName();

    // Null-safe unboxing: when the setting is null, the billing period is not shown.
    boolean billingPeriodRequired = settings.getDisplayInvoicePeriod() == null ? false :
            settings.getDisplayInvoicePeriod();

    String annexurePdfHtml = generateAnnexurePdfHtmlFromAnnexureCsv(invoice, csv, clientName, billingPeriodRequired, templateName);
    byte[] annexurePdf = new byte[0];
    try {
      annexurePdf = PdfUtils.generatePdf(annexurePdfHtml);
    } catch (Exception e) {
      log.error("Unable to generate pdf for Note, error -  ", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to generate pdf " + e.getMessage());
    }
    return uploadAnnexurePdf(invoice, annexurePdf);
  }

  /**
   * Same flow as the CSV variant, but rendered from trip-book rows. A null invoice, or a null or
   * empty row list, is rejected before any settings lookup.
   */
  @Override
  public String generateAnnexurePdfAndUpload(
      Invoice invoice, List<TripBookAnnexureDto> tripBookAnnexureDtoList, String templateName) {

    if (invoice == null || CollectionUtils.isEmpty(tripBookAnnexureDtoList)) {
      throw new InvoicingException(
          "invoice or tripBookDetailsDtoList cannot be null in annexurePdfVelocityDto to create annexurePdf");
    }
    InvoiceSetting settings = invoiceSettingService.getSettings(invoice.getClientCode());
    String clientName = invoice.getClientEntityName() == null ? BooleanUtils
        .isTrue(settings.getDisplayClientLegalName()) ? clientService
        .getClientLegalEntityName(invoice.getClientCode()) : "" : invoice.getClientEntityName();

    boolean billingPeriodRequired = settings.getDisplayInvoicePeriod() == null ? false :
        settings.getDisplayInvoicePeriod();

    String annexurePdfHtml = generateAnnexurePdfHtml(invoice, tripBookAnnexureDtoList,
                                                     clientName, billingPeriodRequired, templateName);

    byte[] annexurePdf = new byte[0];
    try {
      annexurePdf = PdfUtils.generatePdf(annexurePdfHtml);
    } catch (Exception e) {
      log.error("Unable to generate pdf for Note, error -  ", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to generate pdf " + e.getMessage());
    }
    return uploadAnnexurePdf(invoice, annexurePdf);
  }

  /**
   * UTF-8 is a charset every Java platform must support, so the catch is not expected to run. The
   * bytes are stored through uploadAnnexure.
   */
  @Override
  public String generateAnnexureCsvAndUpload(Invoice invoice, String csv) {
    byte[] csvBytes = new byte[0];
    try {
      csvBytes = csv.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      log.error("Could not get byte[] from string: {}", csv);
      log.error(ExceptionUtils.getStackTrace(e));
    }
    return uploadAnnexure(invoice, csvBytes);
  }

  /**
   * Uses the file name of the invoice's own template.
   */
  @Override
  public String generateInvoiceAndUpload(Invoice invoice) {
    return generateInvoiceAndUpload(invoice,invoice.getInvoiceTemplate().getFileName());
  }

  /**
   * Renders an invoice from caller-supplied line items using the fixed ManualInvoiceTemplate.vm.
   * Unlike generateInvoiceAndUpload, it rejects missing settings explicitly with
   * InvoicingException.
   */
  @Override
  public String generateAndUploadManualInvoice(Invoice invoice, List<LineItemDetailsDTO> descriptionDTOS) {
    String stateName = stateCacheService
            .getStateDetailsByStateCode(invoice.getPlaceOfSupply()).getDisplayName();

    InvoiceSetting settings = invoiceSettingService.getSettings(invoice.getClientCode());
    if (settings == null) {
      throw new InvoicingException("Invoice settings for this client does not exist.");
    }

    String clientName = invoice.getClientEntityName() == null ? BooleanUtils
            .isTrue(settings.getDisplayClientLegalName()) ? clientService
            .getClientLegalEntityName(invoice.getClientCode()) : "" : invoice.getClientEntityName();

    // The DTOs are changed in place: each gets its amount formatted with CommonUtils.df and its
    // description HTML-escaped, and the caller's objects keep these values afterwards.
    for (LineItemDetailsDTO descriptionDTO : descriptionDTOS) {
      descriptionDTO.setFormattedAmount(CommonUtils.df.format(descriptionDTO.getAmount()));
      descriptionDTO.setDescription(StringEscapeUtils.escapeHtml(descriptionDTO.getDescription()));
    }
    // An empty trip list and a null city map are passed, because manual invoices carry no trips.
    // The non-null descriptionDTOS selects the line-item description in getInvoiceHtml.
    String invoiceHtml = getInvoiceHtml(invoice, stateName, invoice.getPlaceOfSupply(),
            clientName, "ManualInvoiceTemplate.vm", Lists.newArrayList(), null, descriptionDTOS);

    byte[] invoicePdf = new byte[0];
    try {
      invoicePdf = PdfUtils.generatePdf(invoiceHtml);
      invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.PDF_CREATED);
    } catch (Exception e) {
      log.error("Unable to generate pdf for Manual Invoice, error -  ", ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to generate pdf " + e.getMessage());
    }
    return uploadInvoice(invoice, invoicePdf);
  }

  /**
   * Loads the invoice's stored LINE_ITEM components and maps each one's base amount, description
   * and id into a LineItemDetailsDTO before delegating.
   */
  @Override
  public String generateAndUploadManualInvoice(Invoice invoice) {
    List<InvoiceLineItemDetails> lineItemDetailsList = (List<InvoiceLineItemDetails>) invoiceComponentService
        .getByInvoiceIdAndComponentType(invoice.getId(), ComponentType.LINE_ITEM);
    List<LineItemDetailsDTO> lineItemDetailsDTOS = new ArrayList<>();
    lineItemDetailsList.forEach(li -> lineItemDetailsDTOS.add(LineItemDetailsDTO.builder()
        .amount(li.getBaseAmount()).description(li.getDescription()).lineItemId(li.getLineItemId()).build()));
    return generateAndUploadManualInvoice(invoice, lineItemDetailsDTOS);
  }

  /**
   * Renders a retail invoice whose description names the cnote and stores it like any other
   * invoice. When notifyUpstream is true, it also publishes the same bytes as the public copy. The
   * private upload happens first, and a failure while publishing is only logged, so the returned
   * S3 URL is unaffected.
   */
  @Override
  public String generateAndUploadRetailInvoice(Invoice invoice, String cnote, boolean notifyUpstream) {
    String stateName = stateCacheService
        .getStateDetailsByStateCode(invoice.getPlaceOfSupply()).getDisplayName();

    // The client name comes straight from the invoice with no settings lookup; a null value is
    // passed through as it is.
    String clientName = invoice.getClientEntityName();
    String invoiceHtml = getInvoiceHtml(invoice, stateName, invoice.getPlaceOfSupply(),
        clientName, invoice.getInvoiceTemplate().getFileName(), Lists.newArrayList(), null, null, cnote);

    byte[] invoicePdf = new byte[0];
    try {
      invoicePdf = PdfUtils.generatePdf(invoiceHtml);
      invoiceHelperService.changeInternalStatusWithoutAuthorization(invoice, InvoiceStatus.PDF_CREATED);
    } catch (Exception e) {
      log.error("Unable to generate pdf for {} Invoice, error -  {}", invoice.getServiceType(),
          ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to generate pdf " + e.getMessage());
    }

    String s3Url = uploadInvoice(invoice, invoicePdf);
    if (notifyUpstream) {
      try {
        log.info("Notifying zoom about invoice document preparation for cnote - {}", cnote);
        notifyAndSharePublicRetailInvoiceCopy(invoicePdf, invoice.getInvoiceNumber(), cnote);
      } catch (Exception e) {
        log.error("Failed to notify provide invoice document public access to zoom. Error - {}", e);
      }
    }

    return s3Url;
  }

  /**
   * This API create a zip file aggregating Invoice, Annexure and POD document (optional)
   * and then upload the zip file on S3.
   */
  @Override
  public String uploadZippedInvoiceDocuments(Invoice invoice, boolean uploadPod) {
    // Maps each entry's file name inside the zip to its S3 key. Only documents with a recorded URL
    // are added, so an invoice without an annexure simply yields a smaller zip. Because the map is
    // keyed by file name, equal names would keep only the last key.
    Map<String, String> fileNameVsS3Key = Maps.newHashMap();
    if (StringUtils.isNotEmpty(invoice.getUrl())) {
      fileNameVsS3Key.put(CommonUtils.getInvoiceS3FileName(invoice), CommonUtils.getS3Key(invoice));
    }
    if (StringUtils.isNotEmpty(invoice.getAnnexureUrl())) {
      fileNameVsS3Key.put(CommonUtils.getAnnexureS3FileName(invoice), CommonUtils.getAnnexureS3Key(invoice));
    }
    if (StringUtils.isNotEmpty(invoice.getAnnexurePdfUrl())) {
      fileNameVsS3Key.put(CommonUtils.getAnnexurePdfS3FileName(invoice), CommonUtils.getAnnexurePdfS3Key(invoice));
    }

    // The POD archive is not checked against any URL; when uploadPod is true it is expected at
    // invoicing/<invoiceNumber>/POD.zip.
    if (uploadPod) {
      fileNameVsS3Key.put("POD.zip", String.format("%s/%s/", "invoicing",
          invoice.getInvoiceNumber()) + "POD.zip");
    }

    byte[] zippedExport = commonHelperService.getZippedExport(fileNameVsS3Key);
    // The zip is stored as <invoiceNumber>.zip in the same invoice folder, and its URL is recorded
    // through addZippedUrl.
    String url = commonHelperService
        .uploadFile(invoice.getInvoiceNumber() + ".zip",
            String.format("%s/%s/", "invoicing", invoice.getInvoiceNumber()),
            zippedExport);
    invoiceHelperService.addZippedUrl(invoice, url);

    return url;
  }

  /**
   * Overload that uses the default note template.
   */
  @Override
  public String generateNoteAndUpload(String noteNumber) {
    return generateNoteAndUpload(noteNumber, "DortavikNoteTemplate.vm");
  }

  /**
   * Renders and stores the PDF for a credit or debit note, choosing the path from the parent
   * invoice's component type. TRIP notes get a settings-based client name, PDF_CREATED and
   * uploadNote's approval status flow. CONSIGNMENT notes use the invoice's entity name and are
   * stored with status APPROVED; for ZOOM_RETAIL they are also appended to the public retail copy.
   * Any other component type renders nothing and returns null.
   */
  @Override
  public String generateNoteAndUpload(String noteNumber, String templateFileName) {
    Note note = noteHelperService.getNoteByNumber(noteNumber);
    Invoice invoice = note.getInvoice();
    ComponentType componentType = invoiceComponentService
        .getComponentTypeByInvoiceId(note.getInvoice().getId());
    String stateName = stateCacheService
        .getStateDetailsByStateCode(invoice.getPlaceOfSupply()).getDisplayName();
    InvoiceSetting settings = invoiceSettingService.getSettings(invoice.getClientCode());
    String clientName = null;
    byte[] notePdf = new byte[0];
    switch (componentType) {
      case TRIP:
        clientName = invoice.getClientEntityName() == null ? BooleanUtils
            .isTrue(settings.getDisplayClientLegalName()) ? clientService
            .getClientLegalEntityName(invoice.getClientCode()) : "" : invoice.getClientEntityName();
        String noteHtml = getNoteHtml(note, invoice, stateName, invoice.getPlaceOfSupply(),
            clientName, templateFileName);

        try {
          notePdf = PdfUtils.generatePdf(noteHtml);
          noteHelperService.changeStatusWithoutAuthorization(note, InvoiceStatus.PDF_CREATED);
        } catch (Exception e) {
          log.error("Unable to generate pdf for Note, error -  ", ExceptionUtils.getFullStackTrace(e));
          throw new InvoicingException("Unable to generate pdf " + e.getMessage());
        }
        return uploadNote(note, notePdf, invoice.getInvoiceNumber());
      case CONSIGNMENT:
        clientName = invoice.getClientEntityName();
        noteHtml = getNoteHtml(note, invoice, stateName, invoice.getPlaceOfSupply(),
                               clientName, templateFileName);

        try {
          notePdf = PdfUtils.generatePdf(noteHtml);
        } catch (Exception e) {
          log.error("Unable to generate pdf for Note, error -  ", ExceptionUtils.getFullStackTrace(e));
          throw new InvoicingException("Unable to generate pdf " + e.getMessage());
        }

        // The status is set inside uploadNoteWithoutStatusChange before the retail append runs,
        // and the append only logs on failure, so a failed append does not stop the URL from being
        // returned.
        String noteS3Url = uploadNoteWithoutStatusChange(note, notePdf, invoice.getInvoiceNumber());

        if (ServiceType.ZOOM_RETAIL.equals(invoice.getServiceType())) {
          log.info("Appending note document to retail client invoice document...");
          appendToPublicRetailInvoiceCopy(notePdf, invoice.getInvoiceNumber());
        }

        return noteS3Url;
    }
    return null;
  }

  /**
   * Stores the note in its invoice's folder and sets its status straight to APPROVED, without the
   * READY_FOR_APPROVAL stage that uploadNote goes through.
   */
  private String uploadNoteWithoutStatusChange(Note note, byte[] notePdf, String invoiceNumber) {
    String filename = CommonUtils.getNoteS3FileName(note);
    String uploadPath = String.format("%s/%s/", "invoicing", invoiceNumber);

    String fileUrl = commonHelperService.uploadFile(filename, uploadPath, notePdf);
    note.setUrl(fileUrl);

    noteHelperService.changeStatusWithoutAuthorization(note, InvoiceStatus.APPROVED);

    return fileUrl;
  }

  /**
   * Parses the CSV into rows of cells and looks up the annexure field definition for the invoice's
   * service type. AnnexurePdfUtils then detects a totals row and prepares the cells, and the grid
   * is bound to the template together with the invoice header fields.
   */
  private String generateAnnexurePdfHtmlFromAnnexureCsv(Invoice invoice, String csv, String clientName,
                                                        boolean billingPeriodRequired, String templateName) {

    List<List<String>> cells = CommonUtils.breakCsvIntoListOfLists(csv);
    AnnexureFieldsMaster annexureFieldsMaster =
            annexureFieldsMasterRepository.findByServiceType(invoice.getServiceType());
    boolean totalsRowPresent = AnnexurePdfUtils.generateIfPresentTotalsRow(cells, annexureFieldsMaster);
    AnnexurePdfUtils.processDataForPdfGeneration(cells, annexureFieldsMaster, totalsRowPresent);
    // The column count comes from the first row, so an empty CSV gives 0 rows and 0 columns.
    int numberOfColumns = 0;
    if (cells.size() >= 1) {
      numberOfColumns = cells.get(0).size();
    }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("invoiceDate", new DateTime(invoice.getCreatedAt()));
        paramMap.put("invoiceNumber", invoice.getInvoiceNumber());
        paramMap.put("clientName", StringEscapeUtils.escapeHtml(clientName));
        paramMap.put("billingPeriodRequired", billingPeriodRequired);
        paramMap.put("billedFrom", new DateTime(invoice.getBilledFrom()));
        paramMap.put("billedTo", new DateTime(invoice.getBilledTo()));
        paramMap.put("cells", cells);
        paramMap.put("numberOfRows", cells.size());
        paramMap.put("numberOfColumns", numberOfColumns);
        paramMap.put("customCssFields", annexureFieldsMaster.getCustomCssFields());
        paramMap.put("totalsRowPresent", totalsRowPresent);
        // Annexures pass true under the key signatureWithStampImage, while invoice and note
        // rendering pass false under signatureImage.
        paramMap.put("signatureWithStampImage", velocityImageDataService.getAuthorisedSignatoryImageDataString(invoice.getServiceType(), true));

        return templateDataBinder.bindTemplateData(templateName, paramMap);
      }

  /**
   * Binds the trip-book rows, the full city map, the invoice header, the tax identifiers and the
   * rounded total to the annexure template. The custom POD and client field lists are derived from
   * the same rows by VelocityPrimeUtils.
   */
  private String generateAnnexurePdfHtml(Invoice invoice,
      List<TripBookAnnexureDto> tripBookAnnexureDtoList, String clientName,
      boolean billingPeriodRequired, String templateName) {
    Map<String, CityDTO> cityCodeToCityDtoMap = cityService.getCityCodeToCityDtoMap();

    Map<String, Object> paramMap = new HashMap<>();

    paramMap.put("invoiceDate", new DateTime(invoice.getCreatedAt()));
    paramMap.put("invoiceNumber", invoice.getInvoiceNumber());
    paramMap.put("clientName", StringEscapeUtils.escapeHtml(clientName));
    // The address is escaped and then "&nbsp;" is turned back into a space, so non-breaking spaces
    // in the source appear as plain spaces.
    paramMap.put("clientAddress", StringEscapeUtils.escapeHtml(invoice.getClientAddress())
        .replace("&nbsp;", " "));
    paramMap.put("billingPeriodRequired", billingPeriodRequired);
    paramMap.put("billedFrom", new DateTime(invoice.getBilledFrom()));
    paramMap.put("billedTo", new DateTime(invoice.getBilledTo()));

    paramMap.put("tripBookAnnexureDtoList", tripBookAnnexureDtoList);
    paramMap.put("cityCodeToCityDtoMap", cityCodeToCityDtoMap);
    paramMap.put("dortavikHSN", StringEscapeUtils.escapeHtml(invoice.getDortavikHsc()));
    paramMap.put("dortavikPAN", "AAFCT0838F");
    paramMap.put("dortavikAddress", StringEscapeUtils.escapeHtml(invoice.getDortavikAddress()));
    // A missing GSTIN or PAN becomes an empty string rather than null in the template.
    paramMap.put("clientGST", invoice.getClientGstin() != null ? invoice.getClientGstin() : "");
    paramMap.put("clientPAN", invoice.getClientPan() != null ? invoice.getClientPan() : "");

    // ROUND_UP at scale 0 lifts any fraction to the next whole unit, so 1234.01 becomes 1235 and
    // 1234.00 stays 1234. The figure and its wording both come from this one rounded value.
    BigDecimal totalRoundUpInvoiceAmount = invoice.getTotalAmount().setScale(0, BigDecimal.ROUND_UP);
    paramMap.put("invoiceAmount", CommonUtils.df.format(totalRoundUpInvoiceAmount));
    paramMap.put("invoiceAmountString",
        NumberToWordUtil.convertToWord(totalRoundUpInvoiceAmount));

    paramMap.put("customPodFieldsMapList",
        VelocityPrimeUtils.getCustomPodFieldsMapList(tripBookAnnexureDtoList));

    paramMap.put("customClientFieldsMapList",
        VelocityPrimeUtils.getCustomClientFieldsMapList(tripBookAnnexureDtoList));

      paramMap.put("signatureWithStampImage", velocityImageDataService.getAuthorisedSignatoryImageDataString(invoice.getServiceType(), true));

    return templateDataBinder.bindTemplateData(templateName, paramMap);
  }

  /**
   * Overload without a cnote, used by the non-retail paths.
   */
  private String getInvoiceHtml(Invoice invoice, String stateName, String stateGstCode,
                                String clientName, String template, List<TripBookAnnexureDto> tripBookAnnexureDtoList,
                                Map<String, CityDTO> cityCodeToCityDtoMap, List<LineItemDetailsDTO> descriptionDTOS) {
    return getInvoiceHtml(invoice, stateName, stateGstCode, clientName, template, tripBookAnnexureDtoList, cityCodeToCityDtoMap, descriptionDTOS, null);
  }

  /**
   * Builds every template parameter for an invoice page. The tax display is chosen from the
   * invoice's GST amounts, state names and numeric codes are resolved for both parties, and
   * amounts are formatted with CommonUtils.df. The description depends on whether a cnote or
   * descriptionDTOS is supplied, and bank details are shown only for three service types.
   */
  private String getInvoiceHtml(
      Invoice invoice,
      String stateName, String stateGstCode,
      String clientName,
      String template,
      List<TripBookAnnexureDto> tripBookAnnexureDtoList,
      Map<String, CityDTO> cityCodeToCityDtoMap,
      List<LineItemDetailsDTO> descriptionDTOS, String cnote) {
    Map<String, Object> paramMap = new HashMap<>();
    String gstFirstComponent = "";
    String gstSecondComponent = "";
    String igst = "0.00";
    String ugst = "0.00";
    String cgst = "0.00";
    String gstFirstComponentHeader = "";
    String gstSecondComponentHeader = "";
    String gstFirstComponentPercentage = "";
    String gstSecondComponentPercentage = "";
    // At most one tax layout is chosen, tested in this order: IGST alone if it is positive;
    // otherwise UGST with CGST if UGST is positive; otherwise CGST with SGST, only when both are
    // positive. For example, IGST 0, UGST 0, CGST 54 and SGST 54 gives headers CGST and SGST, each
    // labelled @ 6.00%. If none match, the component strings stay empty and igst, ugst and cgst
    // stay "0.00".
    if (invoice.getIgst().compareTo(BigDecimal.ZERO) > 0) {
      gstFirstComponent = "Rs. " + CommonUtils.df.format(invoice.getIgst());
      gstFirstComponentPercentage = "@ 12.00%";
      gstFirstComponentHeader = "IGST";
      igst = CommonUtils.df.format(invoice.getIgst());
    } else if (invoice.getUgst().compareTo(BigDecimal.ZERO) > 0) {
      gstFirstComponent = "Rs. " + CommonUtils.df.format(invoice.getUgst());
      gstFirstComponentPercentage = "@ 6.00%";
      gstFirstComponentHeader = "UGST";
      gstSecondComponent = "Rs. " + CommonUtils.df.format(invoice.getCgst());
      gstSecondComponentHeader = "CGST";
      gstSecondComponentPercentage = "@ 6.00%";
      ugst = CommonUtils.df.format(invoice.getUgst());
      cgst = CommonUtils.df.format(invoice.getCgst());
    } else if (invoice.getCgst().compareTo(BigDecimal.ZERO) > 0
        && invoice.getSgst().compareTo(BigDecimal.ZERO) > 0) {
      gstFirstComponent = "Rs. " + CommonUtils.df.format(invoice.getCgst());
      gstFirstComponentPercentage = "@ 6.00%";
      gstFirstComponentHeader = "CGST";
      gstSecondComponent = "Rs. " + CommonUtils.df.format(invoice.getSgst());
      gstSecondComponentHeader = "SGST";
      gstSecondComponentPercentage = "@ 6.00%";
      ugst = CommonUtils.df.format(invoice.getSgst());
      cgst = CommonUtils.df.format(invoice.getCgst());
    }
    // Any invoice type other than BILL_OF_SUPPLY, including null, gets the TAX INVOICE header.
    if(InvoiceType.BILL_OF_SUPPLY.equals(invoice.getInvoiceType()))
      paramMap.put("invoiceHeader", "BILL OF SUPPLY");
    else
      paramMap.put("invoiceHeader", "TAX INVOICE");

    // The supplier state is parsed from the address text and then mapped to a numeric code; a name
    // the cache does not know gives an empty code.
    String dortavikState = CommonUtils.getStateNameFromAddress(invoice.getDortavikAddress());
    String dortavikStateNumberCode = getStateCodeFromStateDisplayName(dortavikState);
    String clientState = null;
    // Retail invoices take the client state from the place-of-supply code rather than from the
    // client address.
    if (ServiceType.ZOOM_RETAIL.equals(invoice.getServiceType())) {
      clientState = stateCacheService.getStateDetailsByStateCode(invoice.getPlaceOfSupply()).getDisplayName();
    } else {
      clientState = CommonUtils.getStateNameFromAddress(invoice.getClientAddress());
    }
    String clientStateNumberCode = getStateCodeFromStateDisplayName(clientState);

    paramMap.put("clientName", StringEscapeUtils.escapeHtml(clientName));
    // A non-empty cnote gives the consignment sentence. Failing that, a non-null line-item list is
    // passed as the description, and otherwise the annexure sentence is used. The template can
    // therefore receive either a String or a List under the same key.
    if (StringUtils.isNotEmpty(cnote)) {
      paramMap.put("description", "Being Transportation Charges for Consignment - " + cnote);
    } else if(descriptionDTOS != null) {
      paramMap.put("description", descriptionDTOS);
    } else {
      paramMap.put("description", "Being Transportation Charges as per annexure attached");
    }
    paramMap.put("clientAddress", StringEscapeUtils.escapeHtml(invoice.getClientAddress())
        .replace("&nbsp;", " "));
    paramMap.put("clientGST", invoice.getClientGstin() != null ? invoice.getClientGstin() : "");
    paramMap.put("clientPAN", invoice.getClientPan() != null ? invoice.getClientPan() : "");

    paramMap.put("invoiceNumber", invoice.getInvoiceNumber());
    paramMap.put("invoiceDate", new DateTime(invoice.getCreatedAt()));

    paramMap.put("baseAmount", CommonUtils.df.format(invoice.getBaseAmount()));
    BigDecimal totalRoundUpInvoiceAmount = invoice.getTotalAmount()
        .setScale(0, BigDecimal.ROUND_UP);
    paramMap.put("invoiceAmount", CommonUtils.df.format(totalRoundUpInvoiceAmount));
    paramMap.put("invoiceAmountString",
        NumberToWordUtil.convertToWord(totalRoundUpInvoiceAmount));

    paramMap.put("dortavikAddress", StringEscapeUtils.escapeHtml(invoice.getDortavikAddress()));
    paramMap.put("dortavikGST", StringEscapeUtils.escapeHtml(invoice.getDortavikGstin()));

    paramMap.put("gstFirstComponent", gstFirstComponent);
    paramMap.put("gstSecondComponent", gstSecondComponent);
    paramMap.put("gstFirstComponentPercentage", gstFirstComponentPercentage);
    paramMap.put("gstSecondComponentPercentage", gstSecondComponentPercentage);
    paramMap.put("gstFirstComponentHeader", gstFirstComponentHeader);
    paramMap.put("gstSecondComponentHeader", gstSecondComponentHeader);

    paramMap.put("stateName", stateName);
    paramMap.put("stateGstCode", stateGstCode);

    paramMap.put("dortavikState", dortavikState);
    paramMap.put("dortavikStateNumberCode", dortavikStateNumberCode);
    paramMap.put("clientState", clientState);
    paramMap.put("clientStateNumberCode", clientStateNumberCode);

    paramMap.put("tripBookAnnexureDtoList", tripBookAnnexureDtoList);

    paramMap.put("igst", igst);
    paramMap.put("cgst", cgst);
    paramMap.put("ugst", ugst);
    // totaltax sums all four GST amounts, whichever layout was chosen above.
    paramMap.put("totaltax",
        CommonUtils.df.format(invoice.getIgst().add(invoice.getCgst()).add(invoice.getUgst()).add(invoice.getSgst())));

    paramMap.put("dortavikHSN", StringEscapeUtils.escapeHtml(invoice.getDortavikHsc()));
    paramMap.put("dortavikPAN", "AAFCT0838F");

    paramMap.put("cityCodeToCityDtoMap", cityCodeToCityDtoMap);

    paramMap.put("customPodFieldsMapList",
        VelocityPrimeUtils.getCustomPodFieldsMapList(tripBookAnnexureDtoList));
    paramMap.put("customClientFieldsMapList",
        VelocityPrimeUtils.getCustomClientFieldsMapList(tripBookAnnexureDtoList));

      paramMap.put("signatureImage", velocityImageDataService.getAuthorisedSignatoryImageDataString(invoice.getServiceType(), false));

    // Bank details appear only for ZOOM_CORPORATE, ZOOM_FRANCHISE and ZOOM_RETAIL; every other
    // service type gets false.
    switch (invoice.getServiceType()) {
      case ZOOM_CORPORATE:
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
        paramMap.put("showBankDetails", true);
        break;
      default:
        paramMap.put("showBankDetails", false);
    }

    return templateDataBinder.bindTemplateData(template, paramMap);
  }

  /**
   * Builds the template parameters for a note in the same way as getInvoiceHtml. Amounts,
   * addresses and GST identifiers come from the note, the headings and description from its type,
   * and the HSN code, signature and bank flag from the parent invoice. The note number fills the
   * invoiceNumber slot, so the same template keys serve both documents.
   */
  private String getNoteHtml(Note note, Invoice invoice,
      String stateName, String stateGstCode,
      String clientName,
      String template) {
    Map<String, Object> paramMap = new HashMap<>();
    String gstFirstComponent = "";
    String gstSecondComponent = "";
    String gstFirstComponentHeader = "";
    String gstSecondComponentHeader = "";
    String gstFirstComponentPercentage = "";
    String gstSecondComponentPercentage = "";
    // Same at-most-one tax choice and order of checks as for invoices; when CGST and SGST are both
    // positive, SGST is shown as the first component here.
    if (note.getIgst().compareTo(BigDecimal.ZERO) > 0) {
      gstFirstComponent = "Rs. " + CommonUtils.df.format(note.getIgst());
      gstFirstComponentPercentage = "@ 12.00%";
      gstFirstComponentHeader = "IGST";
    } else if (note.getUgst().compareTo(BigDecimal.ZERO) > 0) {
      gstFirstComponent = "Rs. " + CommonUtils.df.format(note.getUgst());
      gstFirstComponentPercentage = "@ 6.00%";
      gstFirstComponentHeader = "UGST";
      gstSecondComponent = "Rs. " + CommonUtils.df.format(note.getCgst());
      gstSecondComponentHeader = "CGST";
      gstSecondComponentPercentage = "@ 6.00%";
    } else if (note.getCgst().compareTo(BigDecimal.ZERO) > 0 && note.getSgst()
        .compareTo(BigDecimal.ZERO) > 0) {
      gstFirstComponent = "Rs. " + CommonUtils.df.format(note.getSgst());
      gstFirstComponentPercentage = "@ 6.00%";
      gstFirstComponentHeader = "SGST";
      gstSecondComponent = "Rs. " + CommonUtils.df.format(note.getCgst());
      gstSecondComponentHeader = "CGST";
      gstSecondComponentPercentage = "@ 6.00%";
    }

    // Any type other than CREDIT, including null, is rendered as a debit note.
    if (NoteType.CREDIT.equals(note.getType())) {
      paramMap.put("invoiceHeader", "CREDIT NOTE");
      paramMap.put("invoiceSubHeader", "Credit Note");
      paramMap.put("description",
          "Being Credit Note issued against ref Invoice No. - " + invoice.getInvoiceNumber());
    } else {
      paramMap.put("invoiceHeader", "DEBIT NOTE");
      paramMap.put("invoiceSubHeader", "Debit Note");
      paramMap.put("description",
          "Debit Note issued against ref Invoice No. - " + invoice.getInvoiceNumber());
    }

    paramMap.put("clientName", StringEscapeUtils.escapeHtml(clientName));
    paramMap.put("clientAddress", StringEscapeUtils.escapeHtml(note.getClientAddress())
        .replace("&nbsp;", " "));
    paramMap.put("clientGST", note.getClientGstin() != null ? note.getClientGstin() : "");
    paramMap.put("clientPAN", note.getClientPan() != null ? note.getClientPan() : "");

    paramMap.put("invoiceNumber", note.getNoteNumber());
    paramMap.put("invoiceDate", new DateTime(note.getCreatedAt()));

    paramMap.put("baseAmount", CommonUtils.df.format(note.getBaseAmount()));
    BigDecimal totalRoundUpNoteAmount = note.getTotalAmount()
        .setScale(0, BigDecimal.ROUND_UP);
    paramMap.put("invoiceAmount", CommonUtils.df.format(totalRoundUpNoteAmount));
    paramMap.put("invoiceAmountString",
        NumberToWordUtil.convertToWord(totalRoundUpNoteAmount));

    paramMap.put("dortavikAddress", StringEscapeUtils.escapeHtml(note.getDortavikAddress()));
    paramMap.put("dortavikGST", StringEscapeUtils.escapeHtml(note.getDortavikGstin()));

    paramMap.put("gstFirstComponent", gstFirstComponent);
    paramMap.put("gstSecondComponent", gstSecondComponent);
    paramMap.put("gstFirstComponentPercentage", gstFirstComponentPercentage);
    paramMap.put("gstSecondComponentPercentage", gstSecondComponentPercentage);
    paramMap.put("gstFirstComponentHeader", gstFirstComponentHeader);
    paramMap.put("gstSecondComponentHeader", gstSecondComponentHeader);

    paramMap.put("stateName", stateName);
    paramMap.put("stateGstCode", stateGstCode);

    paramMap.put("dortavikHSN", StringEscapeUtils.escapeHtml(invoice.getDortavikHsc()));
    paramMap.put("dortavikPAN", "AAFCT0838F");

      paramMap.put("signatureImage", velocityImageDataService.getAuthorisedSignatoryImageDataString(invoice.getServiceType(), false));

    switch (invoice.getServiceType()) {
      case ZOOM_CORPORATE:
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
        paramMap.put("showBankDetails", true);
        break;
      default:
        paramMap.put("showBankDetails", false);
    }

    return templateDataBinder.bindTemplateData(template, paramMap);
  }

  /**
   * Returns the state's numeric code, or an empty string when the cache has no state with that
   * display name.
   */
  private String getStateCodeFromStateDisplayName(String stateName) {
    StateDTO dortavikStateDto = stateCacheService.getStateDetailsByStateDisplayName(stateName);
    return dortavikStateDto == null ? "" : dortavikStateDto.getNumberCode();
  }
}
