package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.enums.DateRangeBasis;

import java.util.List;

public interface PrimeBillingService {

    /**
     * Returns unbilled trips that match every filter; isSplit selects trips for split invoicing.
     * The booking date bounds are ids read according to dateRangeBasis.
     */
    List<UnbilledTripDTO> fetchAllUnbilledTripDTOsByFilter(
            List<String> clients,
            List<ServiceType> serviceTypes,
            List<String> branchCodes,
            List<String> loadingBranchCodes,
            List<String> unloadingBranchCodes,
            List<Long> contractIds,
            TripType tripType,
            List<FreightType> freightTypes,
            List<String> vehicleTypes,
            Long bookingDateFromId,
            Long bookingDateToId,
            DateRangeBasis dateRangeBasis,
            boolean isSplit);

    /**
     * Fetches unbilled trips for the given client list, acting as loggedInUser.
     */
    List<UnbilledTripDTO> fetchAllUnbilledTripsByIds(List<String> clients, String loggedInUser);
}
