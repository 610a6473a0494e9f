/*
 * Looks up state details by state code, ISO code or display name, and builds a sanitized address
 * string from a state.
 */
package com.dortavik.invoicing.service;

import com.dortavik.meta.dtos.StateDTO;

public interface StateCacheService {
    StateDTO getStateDetailsByStateCode(String stateCode);

    StateDTO getStateDetailsByStateIsoCode(String stateIsoCode);

    StateDTO getStateDetailsByStateDisplayName(String stateDisplayName);

    String getSanitizedAddress(StateDTO stateDTO);
}
