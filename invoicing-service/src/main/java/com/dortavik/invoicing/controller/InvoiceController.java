/*
 * Exposes the invoicing HTTP API under the /invoice prefix as a thin layer that binds request
 * parameters, headers and bodies, then hands them to collaborators and wraps their results. Most
 * handlers delegate to InvoiceService and wrap its return value in Response, while search
 * endpoints return the service's PaginatedResponse directly. The unbilled-trip search goes to
 * PrimeBillingClient along with the business name read from UserContext, the ERP push fetches
 * Invoice entities and passes them to ErpIntegrationService, and the enum lookup goes to
 * CommonHelperService. Write and approve endpoints are gated by Spring Security authority checks,
 * and creation endpoints reply with a fixed acknowledgement string rather than the created
 * invoices.
 */
package com.dortavik.invoicing.controller;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.enums.ResponseStatus;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.annotation.ValidatePayload;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.dtos.CNBookChangeLogDTO;
import com.dortavik.invoicing.dtos.CreateInvoiceDTO;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.dtos.EmailRequestDTO;
import com.dortavik.invoicing.dtos.FileDTO;
import com.dortavik.invoicing.dtos.InvoiceCNBookDTO;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;
import com.dortavik.invoicing.dtos.InvoiceFilterDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusChangeDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusCheckDTO;
import com.dortavik.invoicing.dtos.LineItemDetailsDTO;
import com.dortavik.invoicing.dtos.ManualInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitInvoiceDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.CommonHelperService;
import com.dortavik.invoicing.service.ErpIntegrationService;
import com.dortavik.invoicing.service.InvoiceService;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import io.swagger.annotations.ApiImplicitParam;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.util.Pair;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every handler path below is relative to /invoice, so a handler mapped to "/status" is served at
 * /invoice/status and the one mapped to "" is served at /invoice itself.
 */
@RestController
@RequestMapping("/invoice")
public class InvoiceController {

  /**
   * Used only in the Swagger ApiImplicitParam annotations, which document a required Authorization
   * header; the annotation itself does not enforce the header.
   */
  private static final String AUTHORIZATION_KEY = "Authorization";
  private static final String BUSINESS_HEADER_KEY = "Business";

  /**
   * The four collaborators are constructor-injected and final, so each is set exactly once and
   * shared by every request this singleton controller handles.
   */
  private final InvoiceService invoiceService;
  private final PrimeBillingClient primeBillingClient;
  private final CommonHelperService commonHelperService;
  private final ErpIntegrationService erpIntegrationService;

  @Autowired
  public InvoiceController(
      InvoiceService invoiceService,
      PrimeBillingClient primeBillingClient,
      CommonHelperService commonHelperService,
      ErpIntegrationService erpIntegrationService) {
    this.invoiceService = invoiceService;
    this.primeBillingClient = primeBillingClient;
    this.commonHelperService = commonHelperService;
    this.erpIntegrationService = erpIntegrationService;
  }

  /**
   * Lists unbilled trips for the given clients, paged by page (default 1) and size (default 20);
   * clientcodes, fromdate, todate and daterangebasis are required, and every other filter may be
   * omitted and arrives as null.
   */
  @RequestMapping(value = "/trips/unbilled", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public PaginatedResponse<UnbilledTripDTO> getTripBookByFilters(
      @RequestParam(value = "clientcodes") List<String> clientCodes,
      @RequestParam(value = "servicetypes", required = false) List<ServiceType> serviceTypes,
      @RequestParam(value = "origincities", required = false) List<String> originCities,
      @RequestParam(value = "destinationcities", required = false) List<String> destinationCities,
      @RequestParam(value = "tripids", required = false) List<String> tripIds,
      @RequestParam(value = "tripbookids", required = false) List<Long> tripBookIds,
      @RequestParam(value = "triptype", required = false) TripType tripType,
      @RequestParam(value = "freighttype", required = false) List<FreightType> freightTypes,
      @RequestParam(value = "vehicletype", required = false) List<String> vehicleTypes,
      @RequestParam(value = "fromdate") Long fromDate,
      @RequestParam(value = "todate") Long toDate,
      @RequestParam(value = "daterangebasis") DateRangeBasis dateRangeBasis,
      @RequestParam(value = "page", defaultValue = "1") Integer page,
      @RequestParam(value = "size", defaultValue = "20") Integer size
  ) {
    // Unlike the other handlers, the business is not taken from the request; it is the name() of
    // the current UserContext's business context, passed as the first argument ahead of the
    // filters, which are forwarded unchanged.
    return primeBillingClient.getTripBookByFilters(
        UserContext.current().getBusinessContext().name(),
        clientCodes,
        serviceTypes,
        originCities,
        destinationCities,
        tripIds,
        tripBookIds,
        tripType,
        freightTypes,
        vehicleTypes,
        fromDate,
        toDate,
        dateRangeBasis,
        page,
        size
    );
  }

  // Fetches unbilled consignments matching the given filter
  @RequestMapping(value = "/consignments/unbilled", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public PaginatedResponse<UnbilledConsignmentDTO> getCNBooksByFilters(
      @RequestParam(value = "page", defaultValue = "1") Integer page,
      @RequestParam(value = "size", defaultValue = "20") Integer size,
      @RequestBody ConsignmentFilterRequestDTO consignmentFilterRequestDTO) {
    // Page and size come from query parameters (defaults 1 and 20) while the filter travels in the
    // JSON body, which is why this lookup is a POST; the service's paged result is returned
    // unwrapped.
    return invoiceService.getUnbilledConsignments(consignmentFilterRequestDTO, page, size);
  }

  // Requests asynchronous creation of invoices
  @RequestMapping(value = "", method = RequestMethod.POST)
  @ValidatePayload
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_EDIT_ACTION', 'ROLE_ZOOM_INVOICE_EDIT_ACTION')")
  public Response<String> create(
      @RequestParam(name = "customstate", required = false) String customState,
      @Valid @RequestBody CreateInvoiceDTO invoiceDTO,
      BindingResult bindingResult
  ) {
    // Because BindingResult directly follows the @Valid body, Spring puts constraint failures into
    // bindingResult instead of throwing, so this call is reached even when validation failed; the
    // custom-state query parameter may be null.
    invoiceService.createAsync(invoiceDTO, customState, false);
    // The reply is the same fixed message whatever the service does afterwards, so callers receive
    // no invoice numbers from this endpoint.
    return new Response<>("Request for invoice creation successful.");
  }

  /**
   * Requests creation of invoices for all trips matching the given filters.
   *
   * @param serviceType   serviceType
   * @param clientCodes   client Codes
   * @param serviceTypes  service Types
   * @param originCities  original Cities
   * @param destinationCities destination Cities
   * @param tripIds       trip Ids
   * @param tripBookIds   trip Book Ids
   * @param tripType      trip Type
   * @param freightTypes  freight Types
   * @param vehicleTypes  vehicle Types
   * @param fromDate      from Date
   * @param toDate        to Date
   * @param dateRangeBasis date Range Basis
   * @param customState    custom State
   * @return response for create invoices of all trips with all the filter applied.
   */
  @RequestMapping(value = "/trips/all", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_EDIT_ACTION')")
  public Response<String> createInvoiceForAllTrips(
      @RequestHeader(name = BUSINESS_HEADER_KEY) ServiceType serviceType,
      @RequestParam(value = "clientcodes") List<String> clientCodes,
      @RequestParam(value = "servicetypes", required = false) List<ServiceType> serviceTypes,
      @RequestParam(value = "origincities", required = false) List<String> originCities,
      @RequestParam(value = "destinationcities", required = false) List<String> destinationCities,
      @RequestParam(value = "tripids", required = false) List<String> tripIds,
      @RequestParam(value = "tripbookids", required = false) List<Long> tripBookIds,
      @RequestParam(value = "triptype", required = false) TripType tripType,
      @RequestParam(value = "freighttype", required = false) List<FreightType> freightTypes,
      @RequestParam(value = "vehicletype", required = false) List<String> vehicleTypes,
      @RequestParam(value = "fromdate") Long fromDate,
      @RequestParam(value = "todate") Long toDate,
      @RequestParam(value = "daterangebasis") DateRangeBasis dateRangeBasis,
      @RequestParam(name = "customstate", required = false) String customState
  ) {
    // Forwards the same filter set that GET /trips/unbilled accepts, in the same order minus page
    // and size, so the service can act on every matching trip rather than one page; the business
    // context is not passed here.
    invoiceService.createInvoiceForAllTrips(
        clientCodes,
        serviceTypes,
        originCities,
        destinationCities,
        tripIds,
        tripBookIds,
        tripType,
        freightTypes,
        vehicleTypes,
        fromDate,
        toDate,
        dateRangeBasis,
        customState);
    // The reply is the same acknowledgement text that the body-driven create endpoint returns.
    return new Response<>("Request for invoice creation successful.");
  }

  /**
   * Consignment counterpart of /trips/all: the filter comes as a JSON body rather than query
   * parameters, and the check admits only ROLE_ZOOM_INVOICE_EDIT_ACTION, whereas /trips/all admits
   * only ROLE_INVOICE_EDIT_ACTION.
   */
  @RequestMapping(value = "/consignments/all", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_ZOOM_INVOICE_EDIT_ACTION')")
  public Response<String> createInvoiceForAllConsignments(
      @RequestHeader(name = BUSINESS_HEADER_KEY) ServiceType serviceType,
      @RequestParam(name = "customstate", required = false) String customState,
      @RequestBody ConsignmentFilterRequestDTO consignmentFilterRequestDTO) {
    invoiceService.createInvoiceForAllConsignments(consignmentFilterRequestDTO, customState);
    return new Response<>("Request for invoice creation successful.");
  }

  @RequestMapping(value = "/manual", method = RequestMethod.POST)
  @ValidatePayload
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_EDIT_ACTION', 'ROLE_ZOOM_INVOICE_EDIT_ACTION')")
  public Response<String> createManual(
      @ModelAttribute ManualInvoiceDTO manualInvoiceDTO,
      @RequestParam("descriptionList") String descriptions,
      BindingResult bindingResult
  ) {
    // A fresh mapper with default settings is built per call, so line-item JSON is read using
    // Jackson's defaults, not any application-wide mapper configuration.
    ObjectMapper objectMapper = new ObjectMapper();
    List<LineItemDetailsDTO> lineItemDetailsDTOS;
    // The TypeReference keeps the generic element type, so each array element becomes a
    // LineItemDetailsDTO rather than a raw map.
    try {
      lineItemDetailsDTOS = objectMapper.readValue(
          descriptions,
          new TypeReference<List<LineItemDetailsDTO>>() {
          }
      );
    } catch (IOException e) {
      // Jackson's parse and mapping errors extend IOException, so malformed JSON such as "[{"
      // surfaces to the client as a BAD_REQUEST error carrying this fixed message instead of a
      // server error.
      throw new InvoicingException(
          ResponseStatus.BAD_REQUEST.getErrorCode(),
          "Failed to parse `descriptions`"
      );
    }
    // Catches input that parses but carries no items: "[]" yields an empty list and the JSON
    // literal "null" yields null, and both fail here with BAD_REQUEST before the service is
    // called.
    if (CollectionUtils.isEmpty(lineItemDetailsDTOS)) {
      throw new InvoicingException(ResponseStatus.BAD_REQUEST.getErrorCode(), "No `descriptions` given");
    }
    // The parsed items must be set on the DTO before the service call, because the service
    // receives only the DTO.
    manualInvoiceDTO.setDescriptions(lineItemDetailsDTOS);
    // Only the invoice number of the returned InvoiceDTO is passed back to the client.
    InvoiceDTO invoice = invoiceService.createManual(manualInvoiceDTO);
    return new Response<>(invoice.getInvoiceNumber());
  }

  /**
   * Invoice search with paging in the query (defaults 1 and 20) and the filter in the JSON body;
   * no authority check is declared on this endpoint.
   */
  @RequestMapping(value = "/filter", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public PaginatedResponse<InvoiceDTO> getInvoiceByFilters(
      @RequestParam(value = "page", defaultValue = "1") Integer page,
      @RequestParam(value = "size", defaultValue = "20") Integer size,
      @RequestBody InvoiceFilterDTO invoiceFilterDTO
  ) {
    return invoiceService.getPaginatedInvoiceByFilters(invoiceFilterDTO, page, size);
  }

  // Split Invoice creation
  @RequestMapping(value = "/split", method = RequestMethod.POST)
  @ValidatePayload
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAuthority('ROLE_INVOICE_EDIT_ACTION')")
  public Response<String> create(
      @Valid @RequestBody SplitInvoiceDTO splitInvoiceDTO,
      BindingResult bindingResult
  ) {
    // As in the other create handler, validation errors land in bindingResult and are not
    // inspected here before the service call.
    invoiceService.createSplitInvoice(splitInvoiceDTO);
    return new Response<>("Request for split invoice creation successful.");
  }

  /**
   * Served at /split/group but calls changeStatusCheck, not a split operation, and returns the
   * check result; it requires ROLE_INVOICE_APPROVE, a narrower check than /status, which also
   * admits the ZOOM approve role.
   */
  @RequestMapping(value = "/split/group", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAuthority('ROLE_INVOICE_APPROVE')")
  public Response<InvoiceStatusCheckDTO> checkInvoiceStatusChange(
      @RequestBody InvoiceStatusChangeDTO invoiceStatusChangeDTO
  ) {
    return new Response<>(invoiceService.changeStatusCheck(invoiceStatusChangeDTO));
  }

  /**
   * Applies a status change and returns the service's list of Pair values; the same
   * InvoiceStatusChangeDTO body shape is accepted by /split/group.
   */
  @RequestMapping(value = "/status", method = RequestMethod.PUT)
  @ValidatePayload
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_APPROVE', 'ROLE_ZOOM_INVOICE_APPROVE')")
  public Response<List<Pair>> changeStatus(
      @RequestBody InvoiceStatusChangeDTO invoiceStatusChangeDTO,
      BindingResult bindingResult
  ) {
    // The raw Pair type carries no element types, so the JSON shape of each pair depends entirely
    // on what the service puts into it.
    return new Response<>(invoiceService.changeStatus(invoiceStatusChangeDTO));
  }

  /**
   * Path variable invoicenumber selects the invoice whose components the service returns.
   */
  @RequestMapping(value = "/{invoicenumber}/components", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<InvoiceComponentDTO> getComponentsForInvoice(
      @PathVariable("invoicenumber") String invoiceNumber
  ) {
    return new Response<>(invoiceService.getComponentsForInvoice(invoiceNumber));
  }

  /**
   * Dispatch updates require only a view-action authority, either the standard or the ZOOM
   * variant, not an edit authority; the Boolean result comes straight from the service.
   */
  @RequestMapping(value = "/{invoicenumber}/dispatch", method = RequestMethod.PUT)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_VIEW_ACTION', 'ROLE_ZOOM_INVOICE_VIEW_ACTION')")
  public Response<Boolean> dispatch(
      @PathVariable("invoicenumber") String invoiceNumber,
      @RequestBody DispatchDetailsDTO dispatchDetailsDTO
  ) {
    return new Response<>(invoiceService.dispatch(invoiceNumber, dispatchDetailsDTO));
  }

  /**
   * Only the component ids are read from the CreateInvoiceDTO body; every other field in it is
   * ignored by this endpoint.
   */
  @RequestMapping(value = "/count", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_EDIT_ACTION', 'ROLE_ZOOM_INVOICE_EDIT_ACTION')")
  public Response<Map<String, Integer>> getInvoiceCount(
      @RequestBody CreateInvoiceDTO createInvoiceDTO) {
    // Both key and count in the map come from the service, which receives nothing but the
    // component id list.
    Map<String, Integer> clientVSInvoiceCount = invoiceService.getInvoiceCount(createInvoiceDTO
        .getComponentIds()
    );
    return new Response<>(clientVSInvoiceCount);
  }

  /**
   * The uploaded file is handed to the service as is, and the ImportLog it returns is sent back to
   * the client.
   */
  @RequestMapping(value = "/dispatch/bulk", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_VIEW_ACTION', 'ROLE_ZOOM_INVOICE_VIEW_ACTION')")
  public Response<ImportLog> bulkDispatch(@RequestBody MultipartFile file) {
    return new Response<>(invoiceService.bulkDispatch(file));
  }

  /**
   * Replies with the service's string-to-string map; the endpoint requires a view-action
   * authority.
   */
  @RequestMapping(value = "/email", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @PreAuthorize("hasAnyAuthority('ROLE_INVOICE_VIEW_ACTION', 'ROLE_ZOOM_INVOICE_VIEW_ACTION')")
  public Response<Map<String, String>> email(@RequestBody EmailRequestDTO emailRequestDTO) {
    return new Response<>(invoiceService.sendEmail(emailRequestDTO));
  }

  /**
   * This download group, covering /download, /download/annexure, /download/annexure/pdf and
   * /trips/download, takes the same InvoiceDownloadRequestDTO body and returns a FileDTO produced
   * by a different service method.
   */
  @RequestMapping(value = "/download", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<FileDTO> downloadInvoicePdf(
      @RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO
  ) {
    return new Response<>(invoiceService.downloadInvoicePdf(invoiceDownloadRequestDTO));
  }

  /**
   * Same request body as /download; the service method called is downloadInvoiceAnnexures.
   */
  @RequestMapping(value = "/download/annexure", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<FileDTO> downloadInvoiceAnnexures(
      @RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO
  ) {
    return new Response<>(invoiceService.downloadInvoiceAnnexures(invoiceDownloadRequestDTO));
  }

  /**
   * Same body again, routed to downloadInvoiceAnnexurePdf.
   */
  @RequestMapping(value = "/download/annexure/pdf", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<FileDTO> downloadInvoiceAnnexurePdf(
      @RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO
  ) {
    return new Response<>(invoiceService.downloadInvoiceAnnexurePdf(invoiceDownloadRequestDTO));
  }

  /**
   * Reuses the search filter body of /filter but returns one exported file instead of a page; an
   * IOException from the export propagates out of the handler.
   */
  @RequestMapping(value = "/export", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<FileDTO> downloadInvoiceMetadata(
      @RequestBody InvoiceFilterDTO invoiceFilterDTO
  ) throws IOException {
    return new Response<>(invoiceService.exportInvoiceDetails(invoiceFilterDTO));
  }

  /**
   * Same download request body, routed to downloadTripDocuments.
   */
  @RequestMapping(value = "/trips/download", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<FileDTO> downloadTripDocuments(
      @RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO
  ) {
    return new Response<>(invoiceService.downloadTripDocuments(invoiceDownloadRequestDTO));
  }

  /**
   * Kept mapped but deprecated: every call throws InvoicingException("Not supported"), so the
   * injected servlet response is never written and no ResponseEntity is ever returned.
   */
  @RequestMapping(value = "/dispatch/sample", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  @Deprecated
  public ResponseEntity<byte[]> getSampleDispatchCSV(HttpServletResponse response)
      throws IOException {
    throw new InvoicingException("Not supported");
  }

  // Returns the invoice details for the given trip
  @RequestMapping(value = "/trip/{tripId}", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<List<InvoiceDetailsDTO>> getTripInvoiceDetails(
      @PathVariable(name = "tripId") String tripId) {
    // The trip id from the path is passed to the service as a string, and the returned list is
    // wrapped unchanged.
    return new Response<>(invoiceService.getInvoiceDetailsForTrip(tripId));
  }

  // Returns the invoice details for the given consignment book
  @RequestMapping(value = "/cnbook/{cnbookId}", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<List<InvoiceDetailsDTO>> getConsignmentInvoiceDetails(
      @PathVariable(name = "cnbookId") String cnBookId) {
    // Consignment-book counterpart of /trip/{tripId}; the cnbookId path segment is passed to the
    // service as a string.
    return new Response<>(invoiceService.getInvoiceDetailsForConsignment(cnBookId));
  }

  /**
   * Returns the string-to-string mapping built by CommonHelperService; this handler takes no
   * parameters.
   */
  @RequestMapping(value = "/enum", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<Map<String, String>> getEnumMap() {
    return new Response<>(commonHelperService.getEnumStringMapping());
  }

  /**
   * All three inputs are required: the client code from the path plus the rivigostate and
   * clientaddresshash query parameters, forwarded in that order.
   */
  @RequestMapping(value = "/client/{clientcode}/gst", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<GstDetailsDTO> getGstDetails(
      @PathVariable(value = "clientcode") String clientCode,
      @RequestParam(value = "rivigostate") String dortavikState,
      @RequestParam(value = "clientaddresshash") String clientAddressHash) {
    return new Response<>(invoiceService.getGstDetails(clientCode,
        dortavikState,
        clientAddressHash
    ));
  }

  /**
   * Takes a JSON array of invoice numbers, loads the matching Invoice entities first, then pushes
   * that list to ERP in one bulk call; numbers with no matching invoice simply do not appear in
   * the list handed on.
   */
  @RequestMapping(value = "/erp", method = RequestMethod.POST)
  public Response<Map<String, String>> pushApprovedInvoicesToErp(
      @RequestBody List<String> invoiceNumbers) {
    // The lookup has to run first, because the ERP service works on Invoice entities, not on
    // invoice numbers.
    List<Invoice> invoices = invoiceService.getInvoiceByNumberIn(invoiceNumbers);
    return new Response<>(erpIntegrationService.bulkPushInvoice(invoices));
  }

  /**
   * Returns consignment-book details for the invoice named in the path, read through
   * getCNBookDetails.
   */
  @RequestMapping(value = "/{invoicenumber}/changelogs/cnbooks", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<List<InvoiceCNBookDTO>> getCnBookDetails(
      @PathVariable(name = "invoicenumber") String invoiceNumber) {
    return new Response<>(invoiceService.getCNBookDetails(invoiceNumber));
  }

  /**
   * Returns the pending change logs for the consignment book id given in the path.
   */
  @RequestMapping(value = "/changelogs/cnbook/{cnbookid}", method = RequestMethod.GET)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<List<CNBookChangeLogDTO>> getPendingLogsForCNBook(
      @PathVariable(name = "cnbookid") String cnBookId) {
    return new Response<>(invoiceService.getPendingChangeLogsForCNBook(cnBookId));
  }

  /**
   * A second Java overload named downloadInvoicePdf, mapped to /download/all; it returns a list of
   * strings rather than a FileDTO.
   */
  @RequestMapping(value = "/download/all", method = RequestMethod.POST)
  @ApiImplicitParam(
      name = AUTHORIZATION_KEY,
      value = "Authorization Key",
      required = true,
      dataType = "string",
      paramType = "header"
  )
  public Response<List<String>> downloadInvoicePdf(
      @RequestHeader(name = BUSINESS_HEADER_KEY) String business,
      @RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO
  ) {
    // Only the invoice numbers are taken from the request body; the bound Business header is not
    // passed on to the service.
    return new Response<>(invoiceService.downloadAllDocuments(invoiceDownloadRequestDTO
        .getInvoiceNumbers()));
  }
}
