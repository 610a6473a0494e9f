/*
 * Declares a Feign HTTP client for the prime-billing service at prime.billing.feign.url, which
 * handles trip bookings. It searches unbilled trips by filters, fetches trips for auto invoicing
 * or by code, changes trip status, and returns annexure header and data rows. It also fetches
 * trip-book details and resets a client's billing addresses. Every call sends the business in a
 * "Business" header, and failed calls go to FeignClientFallback.
 */
package com.dortavik.invoicing.client;

import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.fallback.FeignClientFallback;
import com.dortavik.invoicing.dtos.GstApplicabilityDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.prime.billing.dto.audit.TripBookStatusUpdateDto;
import com.dortavik.prime.billing.dto.tripbook.TripBookAnnexureDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Component
@FeignClient(
        name = "prime-billing", url = "${prime.billing.feign.url}", fallback = FeignClientFallback.class)
public interface PrimeBillingClient {

  /**
   * Paginated search for unbilled trips. clientcodes, fromdate, todate and daterangebasis are
   * required, and every other filter is left out when null. daterangebasis chooses which date the
   * range is applied to. page and size declare defaults of 1 and 20.
   */
  @RequestMapping(
      value = "/invoice",
      method = RequestMethod.GET,
      consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  PaginatedResponse<UnbilledTripDTO> getTripBookByFilters(
      @RequestHeader("Business") String business,
      @RequestParam("clientcodes") List<String> clientCodes,
      @RequestParam(value = "servicetypes", required = false) List<ServiceType> serviceType,
      @RequestParam(value = "origincities", required = false) List<String> originCities,
      @RequestParam(value = "destinationcities", required = false) List<String> destinationCities,
      @RequestParam(value = "tripids", required = false) List<String> tripIds,
      @RequestParam(value = "tripbookids", required = false) List<Long> tripBookIds,
      @RequestParam(value = "triptype", required = false) TripType tripType,
      @RequestParam(value = "freighttype", required = false) List<FreightType> freightType,
      @RequestParam(value = "vehicletype", required = false) List<String> vehicleType,
      @RequestParam("fromdate") Long fromDate,
      @RequestParam("todate") Long toDate,
      @RequestParam("daterangebasis") DateRangeBasis dateRangeBasis,
      @RequestParam(value = "page", defaultValue = "1") Integer page,
      @RequestParam(value = "size", defaultValue = "20") Integer size);

  /**
   * Here the "Business" header carries a ServiceType enum instead of a string, and the list comes
   * back bare rather than wrapped in Response.
   */
  @RequestMapping(
      value = "/invoice/auto",
      method = RequestMethod.GET,
      consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  List<UnbilledTripDTO> getTripBookForAutoInvoicing(
      @RequestHeader(name = "Business") ServiceType serviceType,
      @RequestParam("clientcode") String clientCode);

  /**
   * POST to the same /invoice path as the GET search. The unannotated tripCodes collection is sent
   * as the request body.
   */
  @RequestMapping(
      value = "/invoice",
      method = RequestMethod.POST,
      consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<List<UnbilledTripDTO>> getTripsByIds(
      @RequestHeader("Business") String business, Collection<String> tripCodes);

  /**
   * The unannotated status DTO is sent as the JSON body.
   */
  @RequestMapping(
      value = "/invoice/status",
      method = RequestMethod.POST,
      consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<Boolean> changeTripStatus(
      @RequestHeader("Business") String business, TripBookStatusUpdateDto statusUpdateDto);

  /**
   * Returns one annexure data row for a single journey under the given annexure code.
   */
  @RequestMapping(
          value = "/unauth/annexures/{code}/trips/{journeyId}/data-row",
          method = RequestMethod.GET,
          consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<String> getAnnexureDataRow(
          @RequestHeader("Business") String business,
          @PathVariable(name = "code") String annexureCode,
          @PathVariable(name = "journeyId") String journeyId);

  /**
   * Returns the header row for the given annexure code, to be paired with its data rows.
   */
  @RequestMapping(
          value = "/unauth/annexures/{code}/header-row",
          method = RequestMethod.GET,
          consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<String> getHeaderRow(
          @RequestHeader("Business") String business,
          @PathVariable(name = "code") String code
  );

  /**
   * Posts a list of trip-book codes as the body and gets their annexure details back.
   */
  @RequestMapping(
          value = "/unauth/tripbooks/list",
          method = RequestMethod.POST)
  Response<List<TripBookAnnexureDto>> getTripBookDetails(
          @RequestHeader("Business") String business,
          @RequestBody List<String> tripBookCodes);

  /**
   * The signature travels as a query parameter and the GST applicability DTO, being unannotated,
   * goes in the request body.
   */
  @RequestMapping(value = "/unauth/client/{clientcode}/tripbooks/address/reset", method = RequestMethod.POST)
  Response<Boolean> resetTripBookBillingAddressesForClient(@RequestHeader("Business") String business,
                                                            @PathVariable(name = "clientcode") String clientCode,
                                                            @RequestParam("signature") String signature,
                                                            GstApplicabilityDTO applicabilityDto);
}
