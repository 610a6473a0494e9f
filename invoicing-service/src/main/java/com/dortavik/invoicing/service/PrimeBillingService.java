package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.enums.DateRangeBasis;

import java.util.List;

public interface PrimeBillingService {

    /**
     * Returns unbilled trips that match every filter; aggregate fetches all pages, not
     * only the first. The date bounds are read according to dateRangeBasis.
     */
    List<UnbilledTripDTO> fetchAllUnbilledTripDTOsByFilter(
            List<String> clientCodes,
            List<ServiceType> serviceTypes,
            List<String> originCities,
            List<String> destinationCities,
            List<String> tripIds,
            List<Long> tripBookIds,
            TripType tripType,
            List<FreightType> freightTypes,
            List<String> vehicleTypes,
            Long fromDate,
            Long toDate,
            DateRangeBasis dateRangeBasis,
            boolean aggregate);

    /**
     * Fetches unbilled trips for the given trip ids, in the business context named by serviceType.
     */
    List<UnbilledTripDTO> fetchAllUnbilledTripsByIds(List<String> tripIds, String serviceType);
}
