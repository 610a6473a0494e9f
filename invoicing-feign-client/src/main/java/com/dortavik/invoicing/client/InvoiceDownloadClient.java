/*
 * Declares a Spring Cloud OpenFeign client for the "invoicing" service, whose base URL comes from
 * the invoicing.feign.url property. Each call posts an InvoiceDownloadRequestDTO as the request
 * body and returns a Response wrapping a list of strings.
 */
package com.dortavik.invoicing.client;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 *
 * This feign interface has methods for getting the pdf
 * download links for invoice and notes
 *
 */
@Component
@FeignClient(name = "invoicing", url = "${invoicing.feign.url}")
public interface InvoiceDownloadClient {

	/**
	 * The strings returned are the invoice PDF document links.
	 */
	@PostMapping("/invoice/download/all")
	Response<List<String>> getInvoicePdfDocumentsLink(@RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO);

	/**
	 * Reuses the invoice request DTO type to ask for note document links.
	 */
	@PostMapping("/note/download/note-by-invoice")
	Response<List<String>> getAllNoteDocumentsLinkByInvoiceNumber(@RequestBody InvoiceDownloadRequestDTO invoiceDownloadRequestDTO);
	
}
