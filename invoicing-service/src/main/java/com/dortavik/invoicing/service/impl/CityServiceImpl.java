/*
 * Fetches the city list from the meta store and indexes it by city code.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Maps;
import com.dortavik.invoicing.client.MetaStoreClient;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.CityService;
import com.dortavik.meta.dtos.CityDTO;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CityServiceImpl implements CityService {

  private static final Logger log = LoggerFactory.getLogger(CityServiceImpl.class);

  @Autowired
  private MetaStoreClient metaStoreClient;

  @Override
  public Map<String, CityDTO> getCityCodeToCityDtoMap() {
    // A null argument is passed to request the city details; an empty or missing list fails the
    // call rather than returning an empty map.
    List<CityDTO> cityDTOS = metaStoreClient.getCityDetails(null).getResponse();
    if(CollectionUtils.isEmpty(cityDTOS)){
      throw new InvoicingException("City list not found from meta service.");
    }
    Map<String, CityDTO> codeToCityMap = Maps.newHashMap();
    // If two cities share a code, the one later in the list replaces the earlier one.
    cityDTOS.forEach(city -> codeToCityMap.put(city.getCode(), city));
    return codeToCityMap;
  }

}
