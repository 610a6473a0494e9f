/*
 * Keeps endpoint settings that subclasses read when they build requests. Registration stores the
 * base URL and key, then registers that URL with the injected transport service under the given
 * initials. As a default-scoped Spring bean, a later call replaces the settings for all callers.
 */
package com.dortavik.invoicing.client.service.impl;

import com.dortavik.invoicing.client.service.RegisterInvoicingWebClient;
import com.vyom.athena.base.service.TransportService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RegisterInvoicingWebClientImpl implements RegisterInvoicingWebClient {

  @Autowired
  protected TransportService transportService;

  protected String baseUrl;

  protected String secretKey;

  @Override
  public void registerWebServiceUrl(final String baseUrl,
      final String secretKey,
      final String initials) {
    this.baseUrl = baseUrl;
    this.secretKey = secretKey;
    this.transportService.registerService(baseUrl, initials);
  }
}
