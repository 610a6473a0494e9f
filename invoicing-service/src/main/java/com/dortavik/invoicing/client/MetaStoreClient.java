/*
 * Declares a Feign HTTP client for the "meta" service at meta.store.feign.url. It covers GST
 * details for a pair of states, a map from state code to state details, city lookups, and GST
 * details that can also take the client's GST number and PAN. Failed calls go to
 * FeignClientFallback.
 */
package com.dortavik.invoicing.client;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.fallback.FeignClientFallback;
import com.dortavik.meta.dtos.CityDTO;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.meta.dtos.StateDTO;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Component
@FeignClient(name = "meta", url = "${meta.store.feign.url}", fallback = FeignClientFallback.class)
public interface MetaStoreClient {

  /**
   * Looks up GST details for a pair of dortavik and client states given as ISO codes.
   */
  @RequestMapping(value = "states/iso/gst", method = RequestMethod.GET)
  Response<GstDetailsDTO> getGstDetailsForISOState(
      @RequestParam(name = "dortavikState") String dortavikState,
      @RequestParam(name = "clientState") String clientState);

  /**
   * The primitive boolean means useiso is always sent, and is false unless the caller asks for ISO
   * codes.
   */
  @RequestMapping(value = "/states/map", method = RequestMethod.GET)
  Response<Map<String, StateDTO>> getStateCodeToDetailsMap(
      @RequestParam(value = "useiso", required = false) boolean useIso);

  /**
   * name is optional and is left out of the request when null.
   */
  @RequestMapping(value = "/cities", method = RequestMethod.GET)
  Response<List<CityDTO>> getCityDetails(@RequestParam(name = "name", required = false) String name);

  /**
   * clientGst and pan are optional and are only sent when non-null.
   */
  @RequestMapping(value = "states/gst", method = RequestMethod.GET)
  Response<GstDetailsDTO> getGstDetailsForState(@RequestParam(name = "dortavikState") String dortavikState,
                                                 @RequestParam(name = "clientState") String clientState,
                                                 @RequestParam(name = "clientGst", required = false) String clientGst,
                                                 @RequestParam(name = "pan", required = false) String pan);
}
