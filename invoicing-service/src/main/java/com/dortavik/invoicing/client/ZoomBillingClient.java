/*
 * Declares a Feign HTTP client for the zoom-billing service at zoom.billing.feign.url, which
 * handles consignment books. It changes consignment status, both normally and by force, and
 * returns annexure header and data rows singly or in bulk. It also reads change logs, lists
 * unbilled consignments by code, client or filter, and loads consignment books by id. Further
 * calls fetch proof of delivery, reset a client's billing addresses and mark consignments as
 * billing in progress. Every call sends a "Business" header, and failed calls go to
 * FeignClientFallback.
 */
package com.dortavik.invoicing.client;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.fallback.FeignClientFallback;
import com.dortavik.invoicing.dtos.ConsignmentPodResponseDTO;
import com.dortavik.invoicing.dtos.GstApplicabilityDTO;
import com.dortavik.zoom.billing.dto.AnnexureDataRowDTO;
import com.dortavik.zoom.billing.dto.CNBookStatusUpdateDTO;
import com.dortavik.zoom.billing.dto.ChangeLogDTO;
import com.dortavik.zoom.billing.dto.ConsignmentBookDTO;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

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
        name = "zoom-billing", url = "${zoom.billing.feign.url}", fallback = FeignClientFallback.class)
public interface ZoomBillingClient {

  /**
   * Posts the status update DTO as the JSON body.
   */
  @RequestMapping(
      value = "/master/cnbook/status",
      method = RequestMethod.POST,
      consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<Boolean> changeCnBookStatus(
      @RequestHeader("Business") String business,
      @RequestBody CNBookStatusUpdateDTO statusUpdateDto);

  /**
   * Returns the header row for the given annexure code, to be paired with the data-row calls
   * below.
   */
  @RequestMapping(
          value = "/master/cnbook/annexures/{code}/header-row",
          method = RequestMethod.GET)
  Response<String> getHeaderRow(
          @RequestHeader("Business") String business,
          @PathVariable(name = "code") String code);

  /**
   * Returns one annexure data row built from the request DTO.
   */
  @RequestMapping(
          value = "/master/cnbook/annexures/data-row",
          method = RequestMethod.POST)
  Response<String> getAnnexureDataRow(
          @RequestHeader("Business") String business,
          @RequestBody AnnexureDataRowDTO request);

  /**
   * Bulk form of getAnnexureDataRow that returns rows in a map keyed by Long rather than in
   * request order.
   */
  @RequestMapping(
          value = "/master/cnbook/annexures/data-row/bulk",
          method = RequestMethod.POST)
  Response<Map<Long, String>> getAnnexureDataRows(
          @RequestHeader("Business") String business,
          @RequestBody List<AnnexureDataRowDTO> request);

  /**
   * Sends the change-log ids as a repeated query parameter on a GET.
   */
  @RequestMapping(
      value = "/master/cnbook/changelogs",
      method = RequestMethod.GET,
      consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<List<ChangeLogDTO>> getChangeLogsByIds(
      @RequestHeader("Business") String business,
      @RequestParam("changelogids") List<Long> changeLogIds);

  /**
   * Looks up unbilled consignments by consignment-book codes in the body. includedeleted declares
   * a default of false, so deleted books are left out unless the caller asks for them.
   */
  @RequestMapping(value = "/master/cnbook/unbilled",
          method = RequestMethod.POST,
          consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<List<UnbilledConsignmentDTO>> getUnbilledConsignmentDTOByIds(
          @RequestHeader("Business") String business,
          @RequestBody List<String> cnBookCodes,
          @RequestParam(value = "includedeleted", defaultValue = "false") Boolean includeDeleted
  );

  /**
   * A Set is used, so duplicate codes are sent only once in the cnbookids query parameter.
   */
  @RequestMapping(value = "/master/cnbook",
          method = RequestMethod.GET,
          consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<List<ConsignmentBookDTO>> getCnBookDTOByIds(@RequestHeader("Business") String business,
                                                       @RequestParam("cnbookids") Set<String> cnBookCodes);

  @RequestMapping(value = "/master/cnbook/client/{clientcode}/address/reset", method = RequestMethod.POST)
  Response<Boolean> resetCnBookBillingAddressesForClient(@RequestHeader("Business") String business,
                                                            @PathVariable(name = "clientcode") String clientCode,
                                                            @RequestParam(name = "signature") String signature,
                                                            @RequestBody GstApplicabilityDTO applicabilityDto);

  /**
   * POST to the same path as getUnbilledConsignments, but paginated and driven by a filter body.
   * page and size declare defaults of 1 and 20.
   */
  @RequestMapping(value = "/master/cnbook/consignments/unbilled", method = RequestMethod.POST)
  PaginatedResponse<UnbilledConsignmentDTO> getUnbilledConsignmentsByFilters(
      @RequestHeader(name = "Business") String business,
      @RequestParam(value = "page", defaultValue = "1") Integer page,
      @RequestParam(value = "size", defaultValue = "20") Integer size,
      @RequestBody ConsignmentFilterRequestDTO filterRequest);

  /**
   * GET on the same path, which lists a single client's unbilled consignments. Here the "Business"
   * header is a ServiceType enum.
   */
  @RequestMapping(value = "/master/cnbook/consignments/unbilled", method = RequestMethod.GET)
  Response<List<UnbilledConsignmentDTO>> getUnbilledConsignments(
      @RequestHeader(name = "Business") ServiceType serviceType,
      @RequestParam("clientcode") String clientCode);

  /**
   * Posts a list of consignment codes and gets proof-of-delivery details for them.
   */
  @RequestMapping(value = "/master/cnbook/pod", method = RequestMethod.POST)
  Response<List<ConsignmentPodResponseDTO>> getConsignmentPod(
      @RequestHeader(name = "Business") ServiceType serviceType,
      @RequestBody List<String> consignmentCodeList);

  /**
   * Takes the same DTO as changeCnBookStatus but posts to a separate /force path.
   */
  @RequestMapping(
          value = "/master/cnbook/status/force",
          method = RequestMethod.POST,
          consumes = MediaType.APPLICATION_JSON_UTF8_VALUE)
  Response<Boolean> changeStatusForced(
          @RequestHeader("Business") String business,
          @RequestBody CNBookStatusUpdateDTO statusUpdateDto);

  /**
   * Uses the same filter DTO as getUnbilledConsignmentsByFilters to pick which consignments to
   * mark as billing in progress.
   */
  @RequestMapping(value = "/master/cnbook/billing-in-progress", method = RequestMethod.POST)
  Response<Boolean> markBillingInProgress(
          @RequestHeader(name = "Business") String business,
          @RequestBody ConsignmentFilterRequestDTO filterRequest
  );
}
