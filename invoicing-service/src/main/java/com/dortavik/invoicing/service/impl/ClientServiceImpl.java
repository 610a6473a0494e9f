/*
 * Looks up client details, addresses and invoice settings and turns them into invoicing data such
 * as SPOC emails, GST flags and a one-line billing address. Client details from the CMS client go
 * through a static cache shared by all instances. fillCache loads an entry on a miss, and readers
 * then take it from the cache. Settings-based lookups go to InvoiceSettingService on each call,
 * and address lookups go to the CMS client by address hash.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.base.Joiner;
import com.google.common.cache.Cache;
import com.google.common.collect.Lists;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.cms.enums.GSTStatus;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.CMSClient;
import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.dtos.ClientBillingDTO;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.meta.dtos.StateDTO;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ClientServiceImpl implements ClientService {

  private static final Logger log = LoggerFactory.getLogger(ClientServiceImpl.class);

  @Autowired
  private CMSClient cmsClient;

  @Autowired
  private InvoiceSettingService invoiceSettingService;

  @Autowired
  private StateCacheService stateCacheService;

  /**
   * TimeBasedCache for ClientDTOs
   */
  private static Cache<String, ClientDTO> clientCodeVSClientDetails =
      CommonUtils.buildTimeBasedCache(TimeUnit.MINUTES, 10, 1000);

  /**
   * Loads the client into the cache only on a miss. A present entry returns without a remote call.
   */
  private void fillCache(String clientCode) {
    if (clientCodeVSClientDetails.getIfPresent(clientCode) != null) {
      return;
    }

    Response<ClientDTO> clientDetailsResponse = cmsClient.getClientDetails(clientCode);
    // Any non-empty error message fails the call; a null response body with no error message
    // caches nothing, so the client is treated as not found.
    if (StringUtils.isNotEmpty(clientDetailsResponse.getErrorMessage()) || StringUtils
        .isNotBlank(clientDetailsResponse.getErrorMessage())) {
      throw new InvoicingException("Unable to fetch details for client " + clientCode);
    } else if (clientDetailsResponse.getResponse() != null) {
      // The entry is keyed by the code in the returned DTO, not the requested code; if they
      // differ, the lookup by clientCode misses and every later call fetches again.
      clientCodeVSClientDetails
          .put(clientDetailsResponse.getResponse().getCode(), clientDetailsResponse.getResponse());
    }
  }

  @Override
  public ClientDTO getClientDetails(String clientCode) {

    fillCache(clientCode);
    // Returns null when the client was not found, because fillCache then stores nothing.
    return clientCodeVSClientDetails.getIfPresent(clientCode);
  }


  /**
   * Gives a state(only ISO code) associated with client(if allowed to be given)
   *
   * @param clientCode client code
   * @return the fixed GST state ISO code; throws InvoicingException if not present
   */
  @Override
  public String getClientFixedState(String clientCode) {
    InvoiceSetting settings = invoiceSettingService.getSettings(clientCode);
    // The blank check also rejects empty values, so only a settings row with a non-blank GST state
    // ISO code returns.
    if (settings != null && !StringUtils.isEmpty(settings.getGstStateIsoCode()) && !StringUtils
        .isBlank(settings.getGstStateIsoCode())) {
      return settings.getGstStateIsoCode();
    }
    throw new InvoicingException("No fixed state found for client: " + clientCode);
  }

  @Override
  public List<String> getSpocEmailAddresses(String clientCode) {
    fillCache(clientCode);
    ClientDTO client = clientCodeVSClientDetails.getIfPresent(clientCode);
    List<String> emails = Lists.newArrayList();

    // An unknown client gives an empty list instead of an exception.
    if (client == null) {
      log.error("No client with code : {} found.", clientCode);
      return emails;
    }

    List<ClientDTO.ClientSpocDTO> contacts = client.getContacts();

    // Each contact's email is added as is, so null or repeated emails stay in the list.
    contacts.forEach(contact -> emails.add(contact.getEmail()));

    return emails;
  }

  @Override
  public GstApplicability getGstApplicability(String clientCode) {
    InvoiceSetting settings = invoiceSettingService.getSettings(clientCode);
    if (settings == null || settings.getGstApplicability() == null) {
      throw new InvoicingException("GST Applicability not found for client: " + clientCode);
    }
    return settings.getGstApplicability();
  }

  @Override
  public boolean isGstValid(ClientDTO.ClientAddressDTO clientAddress) {

    // GST Applicability status is Exempted
    if (GSTStatus.EXEMPTED.equals(clientAddress.getGstApplicable())) {
      return false;
    }

    // GST percentage marks GST as not applicable
    if (Constants.PERCENTAGE_FOR_GST_NOT_APPLICABLE.equals(clientAddress.getGstPercentage())) {
      return false;
    }
    return true;
  }

  @Override
  public ClientDTO.ClientAddressDTO getClientAddress(String addressHash) {
    // Only a null response body counts as a failure here; the error message is not checked.
    Response<ClientDTO.ClientAddressDTO> addressFromHash = cmsClient.getAddressFromHash(addressHash);

    if (addressFromHash.getResponse() == null) {
      log.error("No address exists for {}", addressHash);
      throw new InvoicingException("No address exists.");
    }

    return addressFromHash.getResponse();
  }

  @Override
  public String getClientPan(ClientDTO.ClientAddressDTO clientAddress) {
    return clientAddress.getPan();
  }

  @Override
  public ClientBillingDTO getClientBillingDetails(String clientCode,
      ClientDTO.ClientAddressDTO clientAddress) {
    // Checked before the address is logged and sanitized, both of which dereference it.
    if (clientAddress == null) {
      throw new InvoicingException("Client Address cannot be null.");
    }
    log.info("Generating billing details for client {} and address {}",
        clientCode, clientAddress.toString());
    return ClientBillingDTO.builder()
        .clientPan(clientAddress.getPan())
        .clientGST(clientAddress.getGstin())
        .clientCode(clientCode)
        .clientAddress(getSanitizedAddress(clientAddress))
        .build();
  }

  @Override
  public String getClientName(String clientCode) {
    // Relies on getClientDetails returning a client; an unknown code gives null there.
    return getClientDetails(clientCode).getName();
  }

  @Override
  public String getClientLegalEntityName(String clientCode) {
    return getClientDetails(clientCode).getLegalEntityName();
  }

  @Override
  public String getSanitizedAddress(ClientDTO.ClientAddressDTO addressDTO) {
    log.info("Address : {}", addressDTO.toString());
    log.info("City: {}", addressDTO.getCity());
    // The state display name comes from the state cache by ISO code and is used both in the log
    // and as the final address part.
    StateDTO stateDTO = stateCacheService.getStateDetailsByStateIsoCode(addressDTO.getState());
    log.info("State: {}", stateDTO.getDisplayName());
    String address = addressDTO.getAddressLine1();
    if(StringUtils.isNotEmpty(addressDTO.getAddressLine2()) && StringUtils.isNotBlank(addressDTO.getAddressLine2())) {
      address = Joiner.on(",").join(address, addressDTO.getAddressLine2());
    }
    if(StringUtils.isNotEmpty(addressDTO.getLandmark()) && StringUtils.isNotBlank(addressDTO.getLandmark())) {
      address = Joiner.on(",").join(address, addressDTO.getLandmark());
    }
    address = Joiner.on(",").join(address, addressDTO.getCity());
    address = Joiner.on("-").join(address, addressDTO.getPincode());
    address = Joiner.on(",").join(address, stateDTO.getDisplayName());
    return address;
  }

  @Override
  public String getSanitizedAddress(String addressHash) {
    ClientDTO.ClientAddressDTO clientAddressDTO = getClientAddress(addressHash);
    // Resolves the hash first, so an unknown hash fails with the same exception as
    // getClientAddress.
    return getSanitizedAddress(clientAddressDTO);
  }

}
