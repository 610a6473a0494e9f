/*
 * Declares the setup call that gives a client its base URL, key and initials.
 */
package com.dortavik.invoicing.client.service;

public interface RegisterInvoicingWebClient {

  void registerWebServiceUrl(String baseUrl, String secretKey, String initials);
  
}
