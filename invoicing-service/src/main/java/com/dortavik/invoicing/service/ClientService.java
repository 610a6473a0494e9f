/*
 * Declares client lookups by client code: details, names, fixed state, SPOC addresses, GST
 * applicability and billing details. Per-address calls work on ClientDTO.ClientAddressDTO, so an
 * address fetched by its hash with getClientAddress can be passed to isGstValid, getClientPan and
 * getClientBillingDetails.
 */
package com.dortavik.invoicing.service;

import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.invoicing.dtos.ClientBillingDTO;
import com.dortavik.invoicing.enums.GstApplicability;

import java.util.List;

public interface ClientService {

    ClientDTO getClientDetails(String clientCode);

    String getClientFixedState(String clientCode);

    List<String> getSpocEmailAddresses(String clientCode);

    GstApplicability getGstApplicability(String clientCode);

    boolean isGstValid(ClientDTO.ClientAddressDTO clientAddress);

    ClientDTO.ClientAddressDTO getClientAddress(String addressHash);

    String getClientPan(ClientDTO.ClientAddressDTO clientAddress);

    ClientBillingDTO getClientBillingDetails(String clientCode, ClientDTO.ClientAddressDTO clientAddress);

    String getClientName(String clientCode);

    String getClientLegalEntityName(String clientCode);

    /**
     * This overload takes the address itself; the next takes only its hash.
     */
    String getSanitizedAddress(ClientDTO.ClientAddressDTO addressDTO);

    String getSanitizedAddress(String addressHash);
}
