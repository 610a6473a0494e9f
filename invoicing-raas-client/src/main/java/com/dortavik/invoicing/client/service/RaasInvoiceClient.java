/*
 * Declares a client that fetches order documents for a list of order codes, on top of endpoint
 * registration.
 */
package com.dortavik.invoicing.client.service;

import com.dortavik.invoicing.dtos.raas.OrderDocumentDTO;
import com.vyom.athena.base.exception.TransportException;

import java.util.List;

public interface RaasInvoiceClient extends RegisterInvoicingWebClient {

  List<OrderDocumentDTO> getInvoicePdf(List<String> orderCodes) throws TransportException;

}
