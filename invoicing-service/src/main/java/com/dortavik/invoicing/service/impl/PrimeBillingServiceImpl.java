/*
 * Fetches unbilled trips from the prime billing client in two ways. A filtered fetch reads
 * fixed-size pages and, when asked to aggregate, walks every page reported by the first response's
 * total count. A by-id fetch splits the ids into batches and concatenates the results. Paged calls
 * go through fetchPaginatedTrips, which retries each page and yields null when every attempt
 * fails. The filtered fetch reads the business context from UserContext, so that context must be
 * set on the calling thread first.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.PrimeBillingService;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class PrimeBillingServiceImpl implements PrimeBillingService {

    /**
     * Page size for filtered fetches; pages are numbered from 1.
     */
    protected static final Integer DEFAULT_PAGE_SIZE = 100;

    /**
     * Maximum number of ids sent in one by-id request.
     */
    protected static final Integer DEFAULT_TRIP_FETCH_SIZE = 200;

    @Autowired
    private PrimeBillingClient primeBillingClient;

    @Override
    public List<UnbilledTripDTO> fetchAllUnbilledTripDTOsByFilter(List<String> clientCodes, List<ServiceType> serviceTypes,
            List<String> originCities, List<String> destinationCities, List<String> tripIds, List<Long> tripBookIds,
            TripType tripType, List<FreightType> freightTypes, List<String> vehicleTypes,
            Long fromDate, Long toDate, DateRangeBasis dateRangeBasis, boolean aggregate) {

        List<UnbilledTripDTO> aggregatedUnbilledTripDTOList = new ArrayList<>();

        PaginatedResponse<UnbilledTripDTO> paginatedResponse = fetchPaginatedTrips(clientCodes, serviceTypes,
                originCities, destinationCities, tripIds, tripBookIds, tripType, freightTypes, vehicleTypes,
                fromDate, toDate, dateRangeBasis, 1, DEFAULT_PAGE_SIZE);

        // Returns null rather than an empty list when nothing comes back, including when all
        // attempts for page 1 fail, so callers must null-check.
        if (paginatedResponse == null || paginatedResponse.getContent() == null || paginatedResponse.getContent().isEmpty()) {
            return null;
        }

        // Without aggregation only the first page, up to 100 trips, is returned even when more
        // exist.
        if (!aggregate) {
            return paginatedResponse.getContent();
        }
        aggregatedUnbilledTripDTOList.addAll(paginatedResponse.getContent());
        // Ceiling division of the total by the page size. For example 250 gives 2 with remainder
        // 50, so 3 pages and the loop fetches pages 2 and 3; 200 gives 2 pages; 100 or fewer means
        // the loop never runs.
        Long iterationNeeded = paginatedResponse.getTotalElements() / DEFAULT_PAGE_SIZE;
        Boolean extraIterationNeeded = paginatedResponse.getTotalElements() % DEFAULT_PAGE_SIZE == 0L ? Boolean.FALSE : Boolean.TRUE;

        if (extraIterationNeeded) {
            iterationNeeded++;
        }

        for (int iter = 2; iter < iterationNeeded + 1; iter++) {
            paginatedResponse = fetchPaginatedTrips(clientCodes, serviceTypes, originCities, destinationCities, tripIds,
                    tripBookIds, tripType, freightTypes, vehicleTypes, fromDate, toDate, dateRangeBasis, iter, DEFAULT_PAGE_SIZE);
            // A page that fails after all retries fails the whole fetch rather than returning a
            // partial list.
            if (paginatedResponse == null) {
                throw new InvoicingException("Unable to fetch unbilled trips from prime billing for page " + iter);
            }
            // A page with null content is skipped without error.
            if (paginatedResponse.getContent() != null) {
                aggregatedUnbilledTripDTOList.addAll(paginatedResponse.getContent());
            }
        }

        return aggregatedUnbilledTripDTOList;
    }

    @Override
    public List<UnbilledTripDTO> fetchAllUnbilledTripsByIds(List<String> tripIds,
            String serviceType) {
        // Guava yields consecutive views of at most 200 ids; for example 450 ids give batches of
        // 200, 200 and 50. An empty list makes no calls and returns an empty list.
        List<List<String>> partition = Lists.partition(tripIds, DEFAULT_TRIP_FETCH_SIZE);

        List<UnbilledTripDTO> aggregatedUnbilledTripDTOList = new ArrayList<>();

        for (List<String> ids : partition) {
            try {

                // serviceType must equal a BusinessContext constant name. Otherwise valueOf throws
                // inside the try and the error is wrapped below.
                Response<List<UnbilledTripDTO>> tripsByIdsResponse = primeBillingClient
                        .getTripsByIds(BusinessContext.valueOf(serviceType).name(), ids);

                if (tripsByIdsResponse != null && CollectionUtils.isNotEmpty(tripsByIdsResponse.getResponse())) {
                    aggregatedUnbilledTripDTOList.addAll(tripsByIdsResponse.getResponse());
                }
            } catch (Exception e) {
                // Any failing batch ends the whole call, discarding trips already gathered. Unlike
                // the paged fetch, there is no retry here.
                log.error("Error in getting unbilled trips from prime billing, error {}", e);
                throw new InvoicingException("Unable to fetch unbilled trips from prime billing", e);
            }
        }
        // Never null, unlike the filtered fetch.
        return aggregatedUnbilledTripDTOList;
    }

    private PaginatedResponse<UnbilledTripDTO> fetchPaginatedTrips(List<String> clientCodes, List<ServiceType> serviceTypes,
            List<String> originCities, List<String> destinationCities, List<String> tripIds,
            List<Long> tripBookIds, TripType tripType, List<FreightType> freightTypes,
            List<String> vehicleTypes, Long fromDate, Long toDate,
            DateRangeBasis dateRangeBasis, Integer pageNumber, Integer pageSize) {

        PaginatedResponse<UnbilledTripDTO> paginatedResponse = null;
        int retry = 0;

        // up to three attempts before giving up
        while (retry < 3) {
            try {
                // The context is read on every attempt. If getBusinessContext returns null, the
                // resulting exception is caught and counts as a failed attempt.
                paginatedResponse = primeBillingClient
                        .getTripBookByFilters(UserContext.current().getBusinessContext().name(), clientCodes, serviceTypes,
                                originCities, destinationCities, tripIds, tripBookIds,
                                tripType, freightTypes, vehicleTypes, fromDate, toDate,
                                dateRangeBasis, pageNumber, pageSize);
                // Any response that does not throw ends the retries, even if it is null or empty.
                return paginatedResponse;
            } catch (Exception e) {
                log.error("Error in getting unbilled trips from prime billing for client code = {} and page number = {}",
                        clientCodes.toString(), pageNumber, e);
                // Attempts follow each other immediately, with no delay.
                retry++;
            }
        }
        // Reached only after three failed attempts, so this returns null.
        return paginatedResponse;
    }

}
