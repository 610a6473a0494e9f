/*
 * Declares one lookup that gives cities as a map keyed by city code.
 */
package com.dortavik.invoicing.service;

import com.dortavik.meta.dtos.CityDTO;

import java.util.Map;

public interface CityService {

    Map<String, CityDTO> getCityCodeToCityDtoMap();
}
