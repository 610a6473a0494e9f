/*
 * Every five minutes, retries PDF generation and upload for invoices whose status and internal
 * status are both still CREATED. For each invoice it sets the user context's business context from
 * the invoice's service type. It then hands the invoice to one of two InvoiceUploadService
 * methods, depending on whether it has a template. An invoice is picked again on each run for as
 * long as both statuses stay CREATED.
 */
package com.dortavik.invoicing.scheduler;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.repository.mysql.InvoiceRepository;
import com.dortavik.invoicing.service.InvoiceUploadService;

import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class GenerateInvoicePdfScheduler {
    private static final Logger log = LoggerFactory.getLogger(GenerateInvoicePdfScheduler
            .class);

    @Autowired
    private InvoiceRepository invoiceRepository;

    @Autowired
    private InvoiceUploadService invoiceUploadService;

    /**
     * fixedDelay counts from the end of the previous run, so runs never overlap, and a slow batch
     * pushes the next one back.
     */
    @Scheduled(fixedDelay = 5*60*1000)
    public void generateInvoicePdf() {
        log.info("Started scheduler to generate invoice PDFs if it failed earlier.");
        // Clears any business context left on this thread from earlier work, such as the last
        // invoice of the previous run, so the lookup runs without one.
        if (UserContext.current()!=null)
            UserContext.current().setBusinessContext(null);
        List<Invoice> invoices = invoiceRepository.findByStatusAndInternalStatus(InvoiceStatus.CREATED,InvoiceStatus.CREATED);
        for(Invoice invoice: invoices) {
            try {
                // valueOf throws when the service type has no BusinessContext constant of the same
                // name. The catch logs the error and goes on to the next invoice, so one bad
                // invoice does not stop the batch.
                UserContext.current().setBusinessContext(BusinessContext.valueOf(invoice.getServiceType().name()));
                // Invoices without a template go to generateAndUploadManualInvoice, and all others
                // go to generateInvoiceAndUpload.
                if(invoice.getInvoiceTemplate()==null)
                    invoiceUploadService.generateAndUploadManualInvoice(invoice);
                else
                    invoiceUploadService.generateInvoiceAndUpload(invoice);
            } catch (Exception e) {
                log.error("Exception occured while generating invoice pdf and uploading for invoice number: {}, " +
                                "Exception stack trace: {}",
                        invoice.getInvoiceNumber(),ExceptionUtils.getFullStackTrace(e));
            }
        }
        log.info("Finished scheduler to generate invoice PDFs if it failed earlier.");
    }
}
