/*
 * Resolves Indian state details through two state maps from the meta store, one keyed by state
 * code and one by ISO code. Both maps are kept in a static Guava cache under a Boolean key. Every
 * lookup goes through getStateMap, which loads a map on a cache miss, so callers never reach the
 * client directly.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.cache.Cache;
import com.dortavik.invoicing.client.MetaStoreClient;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.meta.dtos.StateDTO;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StateCacheServiceImpl implements StateCacheService {

  @Autowired
  private MetaStoreClient metaStoreClient;

  /**
   * TimeBasedCache of the meta store's state maps: key true holds states by ISO code, false by code.
   */
  private static Cache<Boolean, Map<String, StateDTO>> useIsoVSStateMap =
      CommonUtils.buildTimeBasedCache(TimeUnit.MINUTES, 10, 2);

  /**
   * On a miss it fetches and caches the map; a null or empty response throws and caches nothing,
   * so the next call fetches again. Two threads that miss at the same time may both fetch, and the
   * later put wins.
   */
  private Map<String, StateDTO> getStateMap(boolean useIso) {
    Map<String, StateDTO> states = useIsoVSStateMap.getIfPresent(useIso);
    if (states == null) {
      states = metaStoreClient.getStateCodeToDetailsMap(useIso).getResponse();
      if (MapUtils.isEmpty(states)) {
        throw new InvoicingException("State list not found from meta service.");
      }
      useIsoVSStateMap.put(useIso, states);
    }
    return states;
  }

  @Override
  public StateDTO getStateDetailsByStateCode(String stateCode) {
    // An unknown code gives null.
    return getStateMap(false).get(stateCode);
  }

  @Override
  public StateDTO getStateDetailsByStateIsoCode(String stateIsoCode) {
    return getStateMap(true).get(stateIsoCode);
  }

  /**
   * Returns null when no state has this display name.
   */
  @Override
  public StateDTO getStateDetailsByStateDisplayName(String stateDisplayName) {
    // Scans every state in the code-keyed map and compares names ignoring case. If two states
    // share a display name, the first in the map's iteration order wins.
    return getStateMap(false).values().stream()
        .filter(state -> state.getDisplayName().equalsIgnoreCase(stateDisplayName)).findFirst().orElse(null);
  }

  /**
   * The display name, so CommonUtils.getStateNameFromAddress reads the state back from the stored address.
   */
  @Override
  public String getSanitizedAddress(StateDTO stateDTO) {
    return stateDTO.getDisplayName();
  }
}
