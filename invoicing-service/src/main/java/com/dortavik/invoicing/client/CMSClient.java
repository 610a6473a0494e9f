/*
 * Declares a Feign HTTP client for the "cms" service at the URL in cms.feign.url. It looks up
 * client details, state-keyed addresses, contracts, ERP location codes and addresses by hash, and
 * each call returns its payload wrapped in Response. Failed calls go to FeignClientFallback.
 */
package com.dortavik.invoicing.client;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientContractDTO;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.cms.dtos.ClientStateToAddressDTO;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.fallback.FeignClientFallback;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Component
@FeignClient(name = "cms", url = "${cms.feign.url}", fallback = FeignClientFallback.class)
public interface CMSClient {

  @RequestMapping(value = "/master/clients/{code}", method = RequestMethod.GET)
  Response<ClientDTO> getClientDetails(@PathVariable("code") String code);

  /**
   * useiso is optional; a null value leaves it out of the request.
   */
  @RequestMapping(value = "/master/clients/{clientCode}/addresses", method = RequestMethod.GET)
  Response<ClientStateToAddressDTO> getClientAddresses(
      @PathVariable("clientCode") String clientCode,
      @RequestParam(value = "useiso", required = false) Boolean useIso);

  /**
   * Finds the client's active contract for one service type, with both values passed as query
   * parameters.
   */
  @RequestMapping(value = "/master/clientcontracts/contract/client", method = RequestMethod.GET)
  Response<ClientContractDTO> getClientActiveContract(
      @RequestParam("clientcode") String clientCode,
      @RequestParam("servicetype") ServiceType serviceType);

  /**
   * Like getClientActiveContract, but asks for the latest active contract and passes the client
   * code in the path.
   */
  @RequestMapping(
      value = "/master/clientcontracts/client/{clientcode}/latestactive",
      method = RequestMethod.GET)
  Response<ClientContractDTO> getLatestActiveContractForClient(
      @PathVariable("clientcode") String clientCode,
      @RequestParam("servicetype") ServiceType serviceType);

  /**
   * Returns the client's ERP location code as a plain string.
   */
  @RequestMapping(value = "/master/clients/erp/location", method = RequestMethod.GET)
  Response<String> getClientErpLocationCode(@RequestParam("code") String code);

  /**
   * Resolves an address hash back to the full client address.
   */
  @RequestMapping(value = "/master/clients/address/{addresshash}", method = RequestMethod.GET)
  Response<ClientDTO.ClientAddressDTO> getAddressFromHash(
      @PathVariable("addresshash") String addressHash);
}
