/*
 * Builds and sends invoice-related emails: internal notices, a client email for one invoice or
 * note, and a dispatch email covering several invoices. Each public method resolves an email
 * template by code, fills a parameter map, gathers recipient lists and attachments, then passes
 * them all to NotificationSenderService.notifyAsync. PDFs and annexure CSVs are read from S3 under
 * keys from CommonUtils. Trip invoices also get encrypted download links in the parameters, and
 * line-item invoices get a zip of their uploaded files. UserContext.current() must be populated,
 * since it supplies the business context used to filter contacts and the sender details added to
 * every client email.
 */
package com.dortavik.invoicing.service.impl;

import com.amazonaws.services.s3.model.S3Object;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.dto.EmailTemplateDTO;
import com.dortavik.finance.service.s3.IS3Service;
import com.dortavik.finance.utils.StringUtils;
import com.dortavik.invoicing.constants.ComponentType;
import com.dortavik.invoicing.dtos.DispatchEmailDetailsDTO;
import com.dortavik.invoicing.entity.mongo.CourierDetails;
import com.dortavik.invoicing.entity.mysql.DispatchDetails;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.InvoiceLineItemDetails;
import com.dortavik.invoicing.entity.mysql.InvoiceTripDetails;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.CourierName;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mongo.CourierDetailsRepository;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.EmailTemplateService;
import com.dortavik.invoicing.service.InvoiceComponentService;
import com.dortavik.invoicing.service.InvoiceNotificationService;
import com.dortavik.invoicing.service.NotificationSenderService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.notification.common.dto.AttachmentDto;
import com.dortavik.resource.access.dto.UrlDto;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InvoiceNotificationServiceImpl implements InvoiceNotificationService {

    private static final Logger log =
            LoggerFactory.getLogger(InvoiceNotificationServiceImpl.class);

    /**
     * Comma-separated list of internal addresses; it is split on commas without trimming, so "a@x,
     * b@y" yields " b@y" with a leading space.
     */
    @Value("${internal.team.emails}")
    private String internalTeamEmailList;

    /**
     * Base URL for trip document links; getTripDocumentUrls appends "/download" and the query
     * string to it.
     */
    @Value("${public.access.resource.url}")
    private String publicAccessResourceUrl;

    /**
     * S3 bucket that every invoice PDF, annexure CSV and note PDF is read from.
     */
    @Value("${finance.aws.bucket}")
    private String FINANCE_BUCKET;

    @Autowired
    private NotificationSenderService notificationSenderService;

    @Autowired
    private EmailTemplateService emailTemplateService;

    @Autowired
    private InvoiceComponentService invoiceComponentService;

    @Autowired
    private CommonHelperService commonHelperService;

    @Autowired
    private IS3Service s3Service;

    /**
     * Read in full on every dispatch email to build the courier-name-to-URL map passed to the
     * template.
     */
    @Autowired
    private CourierDetailsRepository courierDetailsRepository;

    /**
     * Sends the given text as the "details" parameter of the INVOICE_CREATION_INTERNAL template to
     * the internal list, labelled "internal email", with no cc, bcc or attachments.
     */
    @Override
    public void sendInternalEmail(String details) {
        List<String> sendToUserList = Arrays.asList(internalTeamEmailList.split(","));
        EmailTemplateDTO emailTemplateDTO =
                emailTemplateService.getByCode("INVOICE_CREATION_INTERNAL");
        // Nothing is sent when the template lookup returns null.
        if (!CollectionUtils.isEmpty(sendToUserList) && emailTemplateDTO != null) {
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("details", details);
            notificationSenderService
                    .notifyAsync(emailTemplateDTO, paramMap, sendToUserList, null, null,
                            "internal email", null, this.getClass());
        }
    }

    /**
     * Same template, parameters and recipients as sendInternalEmail; only the label passed to
     * notifyAsync differs, carrying the client code.
     */
    @Override
    public void sendInvoiceCreationInternalEmail(String clientCode, String details) {
        List<String> sendToUserList = Arrays.asList(internalTeamEmailList.split(","));
        EmailTemplateDTO emailTemplateDTO =
                emailTemplateService.getByCode("INVOICE_CREATION_INTERNAL");
        if (!CollectionUtils.isEmpty(sendToUserList) && emailTemplateDTO != null) {
            Map<String, Object> paramMap = Maps.newHashMap();
            paramMap.put("details", details);
            notificationSenderService
                    .notifyAsync(emailTemplateDTO, paramMap, sendToUserList, null, null,
                            "Client code: " + clientCode, null, this.getClass());
        }
    }

    /**
     * Delegates with a fresh mutable cc list and includeClient true, so client contacts are
     * resolved and the current user is added to cc.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void sendClientEmail(Invoice invoice, ClientDTO clientDTO) throws IOException {
        sendClientEmail(invoice, clientDTO, Lists.newArrayList(), true);
    }

    /**
     * Sends one invoice to the client. Attachments are loaded first, so a missing PDF or annexure
     * throws before any template work. The component type then picks the template and the trip
     * parameters. Recipients and sender details are added last. additionalEmailList is modified in
     * place, so it must be mutable.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void sendClientEmail(Invoice invoice, ClientDTO clientDTO,
            List<String> additionalEmailList, boolean includeClient)
            throws IOException {
        EmailTemplateDTO emailTemplateDTO = null;
        Map<String, Object> paramMap = Maps.newHashMap();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        List<AttachmentDto> attachments = getAttachmentDtos(invoice);
        // Component types without a case leave emailTemplateDTO null, which makes the null check
        // below throw InvoicingException.
        switch (invoiceComponentService.getComponentTypeByInvoiceId(invoice.getId())) {
            case TRIP:
                log.info("Getting trip documents for invoice {}", invoice.getInvoiceNumber());
                Map<String, String> tripIdVsDocumentUrl
                        = getTripDocumentUrls(
                        (List<InvoiceTripDetails>) invoiceComponentService.getByInvoiceIdAndComponentType(
                                invoice.getId(),
                                ComponentType.TRIP));

                log.info("Creating pdf attachments for invoice {}", invoice.getInvoiceNumber());
                emailTemplateDTO = emailTemplateService
                        .getByCode("INVOICE_EMAIL");

                // The count is taken before the first trip is removed, so it includes every trip
                // that produced a link.
                paramMap.put("numberOfTrips", tripIdVsDocumentUrl.size());
                paramMap.put("firstTripId", "");
                paramMap.put("firstTripLink", "");
                if (MapUtils.isNotEmpty(tripIdVsDocumentUrl)) {
                    // The "first" trip is whichever key the HashMap yields first, not necessarily
                    // the earliest trip.
                    String firstTripId = tripIdVsDocumentUrl.keySet().iterator().next();
                    paramMap.put("firstTripId", firstTripId);
                    paramMap.put("firstTripLink", tripIdVsDocumentUrl.get(firstTripId));
                    // Removing the first entry keeps the remaining map from repeating it. For
                    // example, three linked trips give numberOfTrips 3, one trip in firstTripId
                    // and firstTripLink, and two entries left in tripIdVsDocumentUrl.
                    tripIdVsDocumentUrl.remove(firstTripId);
                }
                paramMap.put("tripIdVsDocumentUrl", tripIdVsDocumentUrl);
                break;
            case LINE_ITEM:
                addManualInvoiceAttachments(invoice, attachments);
                emailTemplateDTO = emailTemplateService
                        .getByCode("INVOICE_EMAIL");

                // Line-item invoices get fixed placeholder values so the shared INVOICE_EMAIL
                // template receives the same keys as for trip invoices.
                paramMap.put("numberOfTrips", 1);
                paramMap.put("firstTripId", "");
                paramMap.put("firstTripLink", "");
                paramMap.put("tripIdVsDocumentUrl", Maps.newHashMap());
                break;
            // This branch adds no trip keys, so its template receives only the common invoice and
            // user parameters set below.
            case CONSIGNMENT:
                log.info("Sending email for zoom corporate");
                emailTemplateDTO = emailTemplateService
                        .getByCode("INVOICE_ZOOM_CORPORATE_EMAIL");
                break;
        }

        log.info("Send to clients: {}", includeClient);
        List<String> sendToUserList = Lists.newArrayList();
        // When includeClient is false the To list stays empty, but the current user is still added
        // to cc and the audit bcc is still sent.
        if (includeClient) {
            populateEmailRecipients(clientDTO, additionalEmailList, sendToUserList);
            log.info("Sending invoice email to : {}", sendToUserList.toString());
            log.info("Sending invoice email cc to : {}", additionalEmailList.toString());
        }
        // This adds to the caller's list, so a fixed-size or unmodifiable list would throw
        // UnsupportedOperationException here.
        additionalEmailList.add(UserContext.current().getEmail());
        List<String> bccUserList = Lists.newArrayList("invoice.audit@mailer.example");
        log.info("Sending invoice email to : {}", sendToUserList.toString());
        // The template check comes after the attachments and recipients are gathered, so S3 reads
        // have already happened when it throws.
        if (emailTemplateDTO == null) {
            throw new InvoicingException("No email template available.");
        }
        paramMap.put("InvoiceNumber", invoice.getInvoiceNumber());
        paramMap.put("InvoiceDate", formatter.format(invoice.getCreatedAt()));
        // ROUND_UP rounds away from zero at scale 0, so 1234.01 becomes 1235 before formatting.
        paramMap
                .put("InvoiceAmount", CommonUtils.df.format(invoice.getTotalAmount().setScale(0, BigDecimal.ROUND_UP)));
        paramMap.put("UserName", UserContext.current().getFirstName());
        paramMap.put("UserEmailID", UserContext.current().getEmail());
        paramMap.put("UserContactNumber", UserContext.current().getContactNumber());
        log.info("Params are: {}", paramMap.toString());
        log.info("Firing email for invoice {}", invoice.getInvoiceNumber());
        notificationSenderService
                .notifyAsync(emailTemplateDTO, paramMap, sendToUserList, additionalEmailList,
                        bccUserList, "Client: " + clientDTO.getName(), attachments, this.getClass());
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void sendClientEmail(Note note, ClientDTO clientDTO) throws IOException {
        sendClientEmail(note, clientDTO, null, true);
    }

    /**
     * Sends a note PDF to the client. The PDF must exist in S3 or InvoicingException is thrown
     * before recipients are built. Unlike the invoice path, this one adds no user to cc, uses no
     * bcc and passes a null parameter map.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED)
    public void sendClientEmail(Note note, ClientDTO clientDTO,
            List<String> additionalEmailList, boolean includeClient)
            throws IOException {

        log.info("Creating pdf attachments for note {}", note.getNoteNumber());
        List<AttachmentDto> attachments = Lists.newArrayList();

        // Only the single note PDF is attached; notes have no annexure handling.
        String keyName = CommonUtils.getS3Key(note);
        AttachmentDto attachmentDto = new AttachmentDto();
        log.info("Note key: {}", keyName);
        S3Object s3Object = s3Service.viewDocumentFromS3(FINANCE_BUCKET, keyName);
        if (s3Object != null
                && s3Object.getObjectContent() != null) {
            // The object is closed once read, so its connection goes back to the pool.
            try {
                attachmentDto
                        .setData(IOUtils.toByteArray(s3Object.getObjectContent()));
            } finally {
                s3Service.close(s3Object);
            }
            attachmentDto.setName(note.getNoteNumber() + ".pdf");
            attachmentDto.setType("application/pdf");
            attachments.add(attachmentDto);
        } else {
            throw new InvoicingException(
                    String.format("File not found with url [%s]", note.getUrl()));
        }

        log.info("Send to clients: {}", includeClient);
        List<String> sendToUserList = Lists.newArrayList();
        if (includeClient) {
            // Every contact's email is used, with no filtering by service type or contact type as
            // populateEmailRecipients does for invoices.
            sendToUserList =
                    clientDTO
                            .getContacts()
                            .stream()
                            .map(ClientDTO.ClientSpocDTO::getEmail)
                            .collect(Collectors.toList());
            log.info("Sending invoice email to : {}", sendToUserList.toString());
        }
        EmailTemplateDTO emailTemplateDTO =
                emailTemplateService.getByCode("INVOICE_CLIENT_EMAIL_TEMPLATE");
        if (emailTemplateDTO == null) {
            throw new InvoicingException("No email template found");
        }
        log.info("Using template: {} for email.", emailTemplateDTO.getTemplateCode());
        log.info("Firing email for invoice {}", note.getNoteNumber());
        notificationSenderService
                .notifyAsync(emailTemplateDTO, null, sendToUserList, additionalEmailList, null,
                        "Client: " + clientDTO.getName(), attachments, this.getClass());
    }

    /**
     * Sorts client contacts into the To list and the cc list, writing into both given lists rather
     * than returning new ones.
     */
    private void populateEmailRecipients(ClientDTO clientDTO,
            List<String> additionalEmailList, List<String> sendToUserList) {
        log.info("Spocs found for client {} are {}", clientDTO.getName(), clientDTO.getContacts());
        for (ClientDTO.ClientSpocDTO spoc : clientDTO.getContacts()) {
            // Keeps only contacts whose service type matches the one derived from the current
            // business context, or COMMON_FOR_ALL; all others are skipped.
            if (!spoc.getServiceType().equals(CommonUtils.getServiceType(
                    UserContext.current().getBusinessContext().name())) &&
                    !spoc.getServiceType().equals(ServiceType.COMMON_FOR_ALL)) {
                continue;
            }
            switch (spoc.getType()) {
                case CLIENT_OPERATIONS:
                    sendToUserList.add(spoc.getEmail());
                    break;
                case CLIENT_FINANCE:
                    sendToUserList.add(spoc.getEmail());
                    break;
                case DORTAVIK_BUSINESS:
                    // Of the business contacts, only level 1 goes to cc. Contact types other than
                    // the three listed are ignored.
                    if (spoc.getLevel() == 1) {
                        additionalEmailList.add(spoc.getEmail());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends one email for a batch of dispatched invoices. Per-invoice data is collected into maps
     * keyed by invoice number, and every invoice's attachments are combined. Recipients are then
     * resolved once, as in sendClientEmail. Every invoice needs dispatch details with a dispatch
     * date. additionalEmailList is modified in place.
     */
    @Override
    public void sendDispatchClientEmail(List<Invoice> invoices,
            ClientDTO clientDTO, List<String> additionalEmailList, boolean includeClient)
            throws IOException {

        Map<String, Map<String, String>> invoiceVsTripDocumentsUrl = Maps.newHashMap();
        Map<String, DispatchDetails> dispatchDetails = Maps.newHashMap();
        // Collectors.toMap throws IllegalStateException if two invoices share an invoice number.
        Map<String, Invoice> invoiceMap =
                invoices.stream().collect(Collectors.toMap(Invoice::getInvoiceNumber, i -> i));
        List<AttachmentDto> attachments = Lists.newArrayList();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        Map<String, DispatchEmailDetailsDTO> formattedValues = Maps.newHashMap();
        boolean detailsRequired = false;
        // Each iteration reads the invoice's PDF and optional annexure from S3, so one missing
        // file aborts the whole batch before any email is sent.
        for (Invoice invoice : invoices) {
            attachments.addAll(getAttachmentDtos(invoice));
            switch (invoiceComponentService.getComponentTypeByInvoiceId(invoice.getId())) {
                case TRIP:
                    log.info("Getting trip documents for invoice {}", invoice.getInvoiceNumber());
                    invoiceVsTripDocumentsUrl.put(invoice.getInvoiceNumber(),
                            getTripDocumentUrls((List<InvoiceTripDetails>) invoiceComponentService
                                    .getByInvoiceIdAndComponentType(
                                            invoice.getId(),
                                            ComponentType.TRIP)));
                    // The flag becomes true once any trip invoice is present, even if its trips
                    // produced no links.
                    detailsRequired = true;
                    break;
                case LINE_ITEM:
                    // Line-item and consignment invoices get an empty document map so the template
                    // finds an entry for every invoice number.
                    invoiceVsTripDocumentsUrl.put(invoice.getInvoiceNumber(), Maps.newHashMap());
                    addManualInvoiceAttachments(invoice, attachments);
                    break;
                case CONSIGNMENT:
                    invoiceVsTripDocumentsUrl.put(invoice.getInvoiceNumber(), Maps.newHashMap());
                    break;
            }
            dispatchDetails
                    .put(invoice.getInvoiceNumber(), invoice.getDispatchDetails());
            // Amounts and dates are preformatted per invoice, using the same
            // round-up-to-whole-number and dd/MM/yyyy rules as the single-invoice email.
            formattedValues.put(invoice.getInvoiceNumber(),
                    DispatchEmailDetailsDTO.builder()
                            .formattedInvoiceAmount(CommonUtils.df
                                    .format(invoice.getTotalAmount().setScale(0, BigDecimal.ROUND_UP)))
                            .formattedCreatedDate(formatter.format(invoice.getCreatedAt()))
                            .formattedDispatchDate(formatter
                                    .format(invoice.getDispatchDetails().getDispatchDate()))
                            .build());
        }

        log.info("Send to clients: {}", includeClient);
        List<String> sendToUserList = Lists.newArrayList();
        if (includeClient) {
            populateEmailRecipients(clientDTO, additionalEmailList, sendToUserList);
            log.info("Sending invoice email to : {}", sendToUserList.toString());
            log.info("Sending invoice email cc to : {}", additionalEmailList.toString());
        }
        // The current user is added to cc whether or not client contacts were included, just as in
        // the single-invoice email.
        additionalEmailList.add(UserContext.current().getEmail());
        List<String> bccUserList = Lists.newArrayList("invoice.audit@mailer.example");
        EmailTemplateDTO emailTemplateDTO =
                emailTemplateService.getByCode("INVOICE_DISPATCH_EMAIL");
        if (emailTemplateDTO == null) {
            throw new InvoicingException("No email template found");
        }
        log.info("Using template: {} for email.", emailTemplateDTO.getTemplateCode());
        // Collectors.toMap throws IllegalStateException if two stored courier records share a
        // courier name.
        List<CourierDetails> courierDetails = StreamSupport
                .stream(courierDetailsRepository.findAll().spliterator(), false)
                .collect(Collectors.toList());
        Map<CourierName, String> courierNameVSUrl = courierDetails
                .stream()
                .collect(Collectors.toMap(CourierDetails::getCourierName, CourierDetails::getUrl));
        log.info("Sending invoice email to : {}", sendToUserList.toString());

        // The nested maps share invoice numbers as keys, so the template can look up each
        // invoice's dispatch details, formatted values and document links together.
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("dispatchDetails", dispatchDetails);
        paramMap.put("courierDetails", courierNameVSUrl);
        paramMap.put("formattedValues", formattedValues);
        paramMap.put("invoiceMap", invoiceMap);
        paramMap.put("documentMap", invoiceVsTripDocumentsUrl);
        paramMap.put("detailsRequired", detailsRequired);
        paramMap.put("UserName", UserContext.current().getFirstName());
        paramMap.put("UserEmailID", UserContext.current().getEmail());
        paramMap.put("UserContactNumber", UserContext.current().getContactNumber());

        notificationSenderService
                .notifyAsync(emailTemplateDTO, paramMap, sendToUserList, additionalEmailList,
                        bccUserList, "Client: " + clientDTO.getName(), attachments, this.getClass());
    }

    /**
     * Builds download links for trips with a non-blank documents URL. Each link wraps an encrypted
     * UrlDto string and the trip id. A trip whose encryption or build fails is logged and left
     * out, so the map may hold fewer entries than the list.
     */
    private Map<String, String> getTripDocumentUrls(List<InvoiceTripDetails> invoiceTripDetails) {
        Map<String, String> tripIdVsDocumentUrl = Maps.newHashMap();
        for (InvoiceTripDetails trip : invoiceTripDetails) {
            try {
                if (StringUtils.isNotEmpty(trip.getDocumentsUrl())
                        && StringUtils.isNotBlank(trip.getDocumentsUrl())) {
                    UrlDto urlDto = UrlDto.builder()
                            .url(trip.getDocumentsUrl())
                            .timestamp(trip.getCreatedAt().getTime())
                            .build();
                    log.info("url to encrypt: {}", urlDto.toString());
                    // The encrypted text is the UrlDto's toString, which includes the trip's
                    // creation time in epoch milliseconds alongside the document URL.
                    String encryptedUrl = CommonUtils.encryptUrl(urlDto.toString());

                    String url = new StringBuilder()
                            .append(publicAccessResourceUrl).append("/download")
                            .append("?url=").append(encryptedUrl)
                            .append("&tripid=").append(trip.getTripId()).toString();
                    // Keys read "TRIP ID-" plus the trip id. Trip T42, for example, gets the key
                    // "TRIP ID-T42", and its value is the base URL followed by "/download?url=",
                    // the encrypted text and "&tripid=T42".
                    tripIdVsDocumentUrl.put(Joiner.on("-").join("TRIP ID", trip.getTripId()), url);
                }
            } catch (Exception e) {
                // Trips with duplicate ids overwrite each other earlier in the loop, while
                // failures here only drop the current trip.
                log.error("Unable to encrypt url for trip {}", trip.getTripId());
            }
        }
        return tripIdVsDocumentUrl;
    }

    /**
     * Returns the invoice PDF, plus the annexure CSV when the invoice has an annexure URL. Each
     * file is read fully into memory, and its S3 object is closed in a finally block. Either file
     * being missing throws InvoicingException, so no partial list is returned.
     */
    private List<AttachmentDto> getAttachmentDtos(Invoice invoice) throws IOException {
        String keyName = CommonUtils.getS3Key(invoice);
        List<AttachmentDto> attachments = Lists.newArrayList();
        AttachmentDto attachmentDto = new AttachmentDto();
        log.info("Invoice key: {}", keyName);
        S3Object s3Object = s3Service.viewDocumentFromS3(FINANCE_BUCKET, keyName);
        if (s3Object != null
                && s3Object.getObjectContent() != null) {
            // Each object is closed once read, so its connection goes back to the pool.
            try {
                attachmentDto.setData(IOUtils.toByteArray(s3Object.getObjectContent()));
            } finally {
                s3Service.close(s3Object);
            }
            attachmentDto.setName(invoice.getInvoiceNumber() + ".pdf");
            attachmentDto.setType("application/pdf");
            attachments.add(attachmentDto);
            // The annexure is fetched only after the PDF has been read and added, so it always
            // follows the PDF in the list.
            if (invoice.getAnnexureUrl() != null) {
                attachmentDto = new AttachmentDto();
                keyName = CommonUtils.getAnnexureS3Key(invoice);
                log.info("Annexure CSV key: {}", keyName);
                s3Object = s3Service.viewDocumentFromS3(FINANCE_BUCKET, keyName);
                if (s3Object != null
                        && s3Object.getObjectContent() != null) {
                    try {
                        attachmentDto.setData(IOUtils.toByteArray(s3Object.getObjectContent()));
                    } finally {
                        s3Service.close(s3Object);
                    }
                    attachmentDto.setName(CommonUtils.getAnnexureS3FileName(invoice));
                    attachmentDto.setType("text/csv");
                    attachments.add(attachmentDto);
                } else {
                    // A missing annexure throws even though the PDF was already read, and the PDF
                    // is discarded with the local list.
                    throw new InvoicingException(
                            String.format("Annexure csv File not found with url [%s]",
                                    invoice.getAnnexureUrl()));
                }
            }
        } else {
            throw new InvoicingException(
                    String.format("File not found with url [%s]", invoice.getUrl()));
        }
        return attachments;
    }

    /**
     * Zips the uploaded files of a line-item invoice and adds the zip to the given list. Nothing
     * is added when there are no uploads.
     */
    private void addManualInvoiceAttachments(Invoice invoice,
            List<AttachmentDto> attachments) {
        List<InvoiceLineItemDetails> lineItems = (List<InvoiceLineItemDetails>) invoiceComponentService.getByInvoiceIdAndComponentType(
                invoice.getId(), ComponentType.LINE_ITEM);
        // Only the first line item's attachments are used. An invoice with no line items makes
        // next() throw NoSuchElementException.
        List<String> uploads = lineItems.iterator().next().getAttachments();
        if (CollectionUtils.isNotEmpty(uploads)) {
            Map<String, String> fileNameVsS3Key = Maps.newHashMap();
            // The map is keyed by file name, so two uploads with the same file name keep only the
            // last S3 key.
            uploads.forEach(uploadUrl -> fileNameVsS3Key.put(CommonUtils.getFileNameFromS3Url(uploadUrl),
                            CommonUtils.getAttachmentS3Key(uploadUrl, invoice.getInvoiceNumber())));
            byte[] zippedExport = commonHelperService.getZippedExport(fileNameVsS3Key);

            AttachmentDto manualInvoiceAttachment = new AttachmentDto();
            // The name is the client code followed by "-ATTACHMENTS-", for example
            // "C01-ATTACHMENTS-" for client code C01.
            manualInvoiceAttachment.setName(invoice.getClientCode() + "-" + "ATTACHMENTS-");
            manualInvoiceAttachment.setData(zippedExport);
            manualInvoiceAttachment.setType("application/zip");
            attachments.add(manualInvoiceAttachment);
        }

    }

}
