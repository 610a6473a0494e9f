/*
 * Starts a Spring Boot app whose Feign client makes one call to the invoice download service with
 * the command-line invoice numbers. It prints the response, or the error status and body when the
 * call fails. A request interceptor bean adds the sign-in token and business to every Feign
 * request.
 */
package com.dortavik.invoicing.client.example;

import com.dortavik.invoicing.client.InvoiceDownloadClient;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;

import feign.FeignException;
import feign.RequestInterceptor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

/**
 * Prints the download links the service answers for the invoice numbers given as arguments.
 */
@SpringBootApplication
@EnableFeignClients(basePackageClasses = InvoiceDownloadClient.class)
public class InvoiceDownloadExample {

  public static void main(String[] args) {
    SpringApplication.run(InvoiceDownloadExample.class, args);
  }

  /** The service wants a sign-in token and the business on every call. */
  @Bean
  RequestInterceptor serviceHeaders(@Value("${example.token}") String token,
      @Value("${example.business}") String business) {
    // Both headers go on every outgoing Feign request; the values come from the example.token and
    // example.business properties, which have no defaults.
    return template -> template.header("Authorization", "Bearer " + token).header("Business", business);
  }

  @Bean
  ApplicationRunner printLinks(InvoiceDownloadClient client) {
    // Runs once after the context has started; the non-option arguments, those not starting with
    // --, become the list of invoice numbers.
    return args -> {
      try {
        System.out.println(client.getInvoicePdfDocumentsLink(
            new InvoiceDownloadRequestDTO(args.getNonOptionArgs())).getResponse());
      } catch (FeignException e) {
        // An error status from the service arrives as FeignException, so the message and the
        // response body, read as UTF-8, are printed.
        System.out.println(e.getMessage() + ": " + e.contentUTF8());
      }
    };
  }
}
