/*
 * Resolves GST details for a Dortavik state and a client state through the meta store client. The
 * two-argument form passes the ISO codes straight through. The four-argument form first turns both
 * ISO codes into state names via the state cache, then sends the names together with the client's
 * GST and PAN. Both forms throw InvoicingException when the response or its payload is null, so
 * callers never receive null.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.MetaStoreClient;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.GSTService;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.meta.dtos.StateDTO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GSTServiceImpl implements GSTService {
  private static final Logger log = LoggerFactory.getLogger(GSTServiceImpl.class);

  @Autowired
  private MetaStoreClient metaStoreClient;

  @Autowired
  private StateCacheService stateCacheService;

  @Override
  public GstDetailsDTO getGstDetails(String dortavikState, String clientState) {
    Response<GstDetailsDTO> gstDetailsDTOResponse = metaStoreClient
        .getGstDetailsForISOState(dortavikState, clientState);
    // A null response and a response with a null payload are treated the same, and both abort
    // invoice generation.
    if (gstDetailsDTOResponse == null || gstDetailsDTOResponse.getResponse() == null) {
      log.info("Error in fetching GST details from meta store: dortavikState {}, clientState {}",
          dortavikState, clientState);
      throw new InvoicingException("Failed to generate invoice. GST details could not be fetched.");
    }
    return gstDetailsDTOResponse.getResponse();
  }

  @Override
  public GstDetailsDTO getGstDetails(String dortavikState, String clientState, String clientGst,
      String clientPan) {

    // Both lookups run before the null check, so the error names both codes even when only one is
    // unknown to the cache.
    StateDTO dortavikStateDetails = stateCacheService.getStateDetailsByStateIsoCode(dortavikState);
    StateDTO clientStateDetails = stateCacheService.getStateDetailsByStateIsoCode(clientState);
    if (dortavikStateDetails == null || clientStateDetails == null) {
      log.error("Failed to fetch state details for {} or {}", dortavikState, clientState);
      throw new InvoicingException("Failed to fetch state details");
    }

    // The meta store is queried by the cached state names, not the ISO codes used by the
    // two-argument form.
    Response<GstDetailsDTO> gstDetailsDTOResponse = metaStoreClient.getGstDetailsForState(
        dortavikStateDetails.getName(), clientStateDetails.getName(), clientGst, clientPan);
    if (gstDetailsDTOResponse == null || gstDetailsDTOResponse.getResponse() == null) {
      log.info("Error in fetching GST details from meta store: dortavikState {}, clientState {}",
          dortavikState, clientState);
      throw new InvoicingException("Failed to generate invoice. GST details could not be fetched.");
    }
    return gstDetailsDTOResponse.getResponse();
  }
}
