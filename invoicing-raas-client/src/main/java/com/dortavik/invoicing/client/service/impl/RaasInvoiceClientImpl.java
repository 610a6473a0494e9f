/*
 * Posts a list of order codes as JSON to the raas invoice-pdf endpoint and returns the documents
 * in the reply. It uses the base URL and secret key stored by the inherited registration, so
 * registerWebServiceUrl must run first; otherwise the URL starts with "null". The transport call
 * maps the reply into a Response envelope.
 */
package com.dortavik.invoicing.client.service.impl;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.service.RaasInvoiceClient;
import com.dortavik.invoicing.client.utils.HeaderUtils;
import com.dortavik.invoicing.dtos.raas.OrderDocumentDTO;
import com.vyom.athena.base.common.Protocol;
import com.vyom.athena.base.exception.TransportException;

import java.util.Collections;
import java.util.List;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;

@Service
public class RaasInvoiceClientImpl extends RegisterInvoicingWebClientImpl implements
    RaasInvoiceClient {

  public static final String INITIALS = "api.wallet";

  private static final String BASE_PATH = "/raas";

  private static final String INVOICE_PDF_API_PATH = "/invoice-pdf/";

  @Override
  public List<OrderDocumentDTO> getInvoicePdf(final List<String> orderCodes)
      throws TransportException {

    // With base URL B the request goes to B/raas/invoice-pdf/ with no extra parameters. The
    // anonymous type reference keeps the generic list type for JSON mapping.
    final Response<List<OrderDocumentDTO>> response =
        this.transportService.executePostGeneric(
            this.baseUrl + BASE_PATH + INVOICE_PDF_API_PATH,
            orderCodes,
            Collections.emptyMap(),
            HeaderUtils.getAuthenticationHeaders(this.secretKey),
            new ParameterizedTypeReference<Response<List<OrderDocumentDTO>>>() {
            },
            Protocol.PROTOCOL_JSON,
            INITIALS);

    // Only the envelope's payload is returned; its other fields are dropped.
    return response.getResponse();
  }
}
