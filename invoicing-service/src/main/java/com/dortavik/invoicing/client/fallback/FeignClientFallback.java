/*
 * Implements the CMS, prime-billing, meta-store and zoom-billing client interfaces with methods
 * that never return a value: each one ignores its arguments and throws an InvoicingException whose
 * message names the operation that could not be completed. A caller that receives this object
 * instead of a working client sees an exception at the call site rather than an empty or default
 * Response, and must handle InvoicingException to continue. The class holds no state, so calls may
 * come in any order and from any thread.
 */
package com.dortavik.invoicing.client.fallback;

import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.cms.dtos.ClientContractDTO;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.cms.dtos.ClientStateToAddressDTO;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.CMSClient;
import com.dortavik.invoicing.client.MetaStoreClient;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.dtos.ConsignmentPodResponseDTO;
import com.dortavik.invoicing.dtos.GstApplicabilityDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.meta.dtos.CityDTO;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.meta.dtos.StateDTO;
import com.dortavik.prime.billing.dto.audit.TripBookStatusUpdateDto;
import com.dortavik.prime.billing.dto.tripbook.TripBookAnnexureDto;
import com.dortavik.zoom.billing.dto.AnnexureDataRowDTO;
import com.dortavik.zoom.billing.dto.CNBookStatusUpdateDTO;
import com.dortavik.zoom.billing.dto.ChangeLogDTO;
import com.dortavik.zoom.billing.dto.ConsignmentBookDTO;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * As a Spring component, one instance is created and can be injected wherever any of the four
 * implemented interface types is requested.
 */
@Component
public class FeignClientFallback
    implements CMSClient, PrimeBillingClient, MetaStoreClient, ZoomBillingClient {

  /**
   * Like every method below, this never reads its argument and never returns, so the
   * Response<ClientDTO> return type is only there to satisfy the interface.
   */
  @Override
  public Response<ClientDTO> getClientDetails(final String clientCode) {
    throw new InvoicingException("Failed to fetch client details from CMS");
  }

  @Override
  public Response<ClientStateToAddressDTO> getClientAddresses(final String clientCode,
      final Boolean useIso) {
    throw new InvoicingException("Failed to fetch client addresses from CMS");
  }

  /**
   * Both state arguments are ignored; this message mentions the meta store, while the
   * four-argument GST lookup below uses a shorter one, so a log reader can tell the two apart.
   */
  @Override
  public Response<GstDetailsDTO> getGstDetailsForISOState(final String dortavikState,
      final String clientState) {
    throw new InvoicingException("Failed to fetch GST details from meta store");
  }

  @Override
  public Response<Map<String, StateDTO>> getStateCodeToDetailsMap(boolean useISO) {
    throw new InvoicingException("Failed to fetch details for state code");
  }

  @Override
  public Response<List<CityDTO>> getCityDetails(String name) {
    throw new InvoicingException("Failed to fetch city details");
  }

  @Override
  public Response<GstDetailsDTO> getGstDetailsForState(String dortavikState, String clientState,
      String clientGst, String pan) {
    throw new InvoicingException("Failed to fetch gst details");
  }

  /**
   * All fifteen filter and paging arguments are ignored, page and size included, so no partial or
   * empty page is ever returned; the whole call fails with the exception.
   */
  @Override
  public PaginatedResponse<UnbilledTripDTO> getTripBookByFilters(String businessContext,
                                                                 List<String> clientCodes,
                                                                 List<ServiceType> serviceTypes,
                                                                 List<String> originCities,
                                                                 List<String> destinationCities,
                                                                 List<String> tripIds,
                                                                 List<Long> tripBookIds,
                                                                 TripType tripType,
                                                                 List<FreightType> freightTypes,
                                                                 List<String> vehicleTypes,
                                                                 Long fromDate, Long toDate,
                                                                 DateRangeBasis dateRangeBasis,
                                                                 Integer page, Integer size){
    throw new InvoicingException("Failed to trip book by filters");
  }

  /**
   * Unlike most methods here, the return type is a bare List rather than a Response wrapper, but
   * the outcome is the same: an exception instead of an empty list.
   */
  @Override
  public List<UnbilledTripDTO> getTripBookForAutoInvoicing(ServiceType serviceType, String clientCode) {
    throw new InvoicingException("Failed to fetch unbilled trips from prime-billing backend");
  }

  @Override
  public Response<List<UnbilledTripDTO>> getTripsByIds(String businessContext, Collection<String> tripBookIds) {
    throw new InvoicingException("Failed to fetch trips");
  }

  /**
   * Status-changing calls such as this one throw before anything is sent, so a caller cannot
   * mistake a failure for a Boolean false.
   */
  @Override
  public Response<Boolean> changeTripStatus(String businessContext, TripBookStatusUpdateDto tripBookStatusUpdateDto) {
    throw new InvoicingException("Failed to change trip status");
  }

  /**
   * First of two getAnnexureDataRow overloads; this one takes an annexure code and journey id, the
   * other a DTO, and they throw different messages.
   */
  @Override
  public Response<String> getAnnexureDataRow(String businessContext, String annexureCode,
      String journeyId) {
    throw new InvoicingException("Failed to fetch annexure data");
  }

  @Override
  public Response<Boolean> changeCnBookStatus(String businessContext,
      CNBookStatusUpdateDTO cnBookStatusUpdateDTO) {
    throw new InvoicingException("Failed to change Cnbook Status");
  }

  @Override
  public Response<String> getHeaderRow(final String businessContext,
      final String annexureCode) {
    throw new InvoicingException("Failed to fetch header row data");
  }

  /**
   * Shares its message with getAnnexureDataRows, so the text alone does not show whether the
   * single-row or the batch call failed.
   */
  @Override
  public Response<String> getAnnexureDataRow(final String businessContext,
      final AnnexureDataRowDTO annexureDataRowDTO) {
    throw new InvoicingException("Failed to fetch annexure data row");
  }

  @Override
  public Response<Map<Long, String>> getAnnexureDataRows(String businessContext,
      List<AnnexureDataRowDTO> annexureDataRowDTOs) {
    throw new InvoicingException("Failed to fetch annexure data row");
  }

  @Override
  public Response<List<ChangeLogDTO>> getChangeLogsByIds(String businessContext,
      List<Long> changeLogIds) {
    throw new InvoicingException("Failed to fetch change logs");
  }

  /**
   * includeDeleted makes no difference here; every call throws.
   */
  @Override
  public Response<List<UnbilledConsignmentDTO>> getUnbilledConsignmentDTOByIds(
      final String businessContext, final List<String> componentIds,
      final Boolean includeDeleted) {
    throw new InvoicingException("Failed to fetch unbilled consignments");
  }

  @Override
  public Response<List<ConsignmentBookDTO>> getCnBookDTOByIds(
      final String businessContext, final Set<String> cnBookIds) {
    throw new InvoicingException("Failed to fetch cnbooks");
  }

  /**
   * Uses the same message as getUnbilledConsignments, which follows, so only the stack trace
   * distinguishes the filtered, paged call from the per-client one.
   */
  @Override
  public PaginatedResponse<UnbilledConsignmentDTO> getUnbilledConsignmentsByFilters(
    String businessContext, Integer page, Integer size,
    ConsignmentFilterRequestDTO consignmentFilterRequestDTO) {
    throw new InvoicingException("Failed to fetch Unbilled Consignments");
  }

  @Override
  public Response<List<UnbilledConsignmentDTO>> getUnbilledConsignments(ServiceType serviceType, String clientCode) {
    throw new InvoicingException("Failed to fetch Unbilled Consignments");
  }
  @Override
  public Response<List<ConsignmentPodResponseDTO>> getConsignmentPod(ServiceType serviceType, List<String> cnbookIds) {
    throw new InvoicingException("Failed to fetch pod for Consignments");
  }

  /**
   * Both this forced status change and markBillingInProgress fail before any update; the caller
   * receives no Boolean, true or false.
   */
  @Override
  public Response<Boolean> changeStatusForced(String businessContext,
    CNBookStatusUpdateDTO cnBookStatusUpdateDTO) {
    throw new InvoicingException("Failed to update status");
  }

  @Override
  public Response<Boolean> markBillingInProgress(String business,
    final ConsignmentFilterRequestDTO consignmentFilterRequestDTO) {
    throw new InvoicingException("Failed to update status to Billing In Progress");
  }

  /**
   * The signature and GST applicability arguments are neither checked nor used; the reset fails
   * outright, as does the trip-book counterpart below.
   */
  @Override
  public Response<Boolean> resetCnBookBillingAddressesForClient(String businessContext, String clientCode,
    String signature, GstApplicabilityDTO gstApplicabilityDTO) {
    throw new InvoicingException("Failed to update cnbooks addresses");
  }

  @Override
  public Response<List<TripBookAnnexureDto>> getTripBookDetails(final String businessContext,
    final List<String> journeyIds) {
    throw new InvoicingException("Failed to fetch trip book details");
  }

  @Override
  public Response<Boolean> resetTripBookBillingAddressesForClient(String businessContext, String clientCode,
    String signature, GstApplicabilityDTO gstApplicability) {
    throw new InvoicingException("Failed to reset addresses in trip book");
  }

  /**
   * This and getLatestActiveContractForClient throw the identical message, so the two contract
   * lookups cannot be told apart by message.
   */
  @Override
  public Response<ClientContractDTO> getClientActiveContract(String clientCode, ServiceType serviceType) {
    throw new InvoicingException("Failed to fetch Active Contract Detail");
  }

  @Override
  public Response<ClientContractDTO> getLatestActiveContractForClient(
      String clientCode, ServiceType serviceType) {
    throw new InvoicingException("Failed to fetch Active Contract Detail");
  }

  @Override
  public Response<String> getClientErpLocationCode(final String clientCode) {
    throw new InvoicingException("Failed to fetch Erp Location Code");
  }

  /**
   * The address hash is not looked up; every call throws.
   */
  @Override
  public Response<ClientDTO.ClientAddressDTO> getAddressFromHash(String addressHash) {
    throw new InvoicingException("Failed to fetch addresses from hash");
  }
}
