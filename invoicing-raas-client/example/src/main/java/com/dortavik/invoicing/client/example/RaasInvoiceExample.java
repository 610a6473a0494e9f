/*
 * Builds a small Spring context by hand with only the transport service and the RAAS client. It
 * registers the service URL and key, then prints each document returned for two fixed order codes.
 */
package com.dortavik.invoicing.client.example;

import com.dortavik.invoicing.client.service.RaasInvoiceClient;
import com.dortavik.invoicing.client.service.impl.RaasInvoiceClientImpl;
import com.vyom.athena.base.service.TransportService;

import java.util.Arrays;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Prints the RAAS invoice documents of two orders; arguments: [base URL] [service key].
 */
public class RaasInvoiceExample {

  public static void main(String[] args) throws Exception {
    RaasInvoiceClient client = new AnnotationConfigApplicationContext(TransportService.class,
        RaasInvoiceClientImpl.class).getBean(RaasInvoiceClient.class);
    // Registration happens before getInvoicePdf is called; a missing argument falls back to a
    // local URL or key.
    client.registerWebServiceUrl(args.length > 0 ? args[0] : "http://localhost:8099",
        args.length > 1 ? args[1] : "raas-local-key", RaasInvoiceClientImpl.INITIALS);
    client.getInvoicePdf(Arrays.asList("ORD-1001", "ORD-1002")).forEach(System.out::println);
  }
}
