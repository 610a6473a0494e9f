package com.dortavik.invoicing.scheduler;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.repository.mysql.InvoiceRepository;
import com.dortavik.invoicing.service.InvoiceHelperService;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Runs 60 seconds after the previous run finishes (60*1000 ms), so runs never overlap.
 */
@Component
public class AnnexurePendingScheduler {
    private static final Logger log = LoggerFactory.getLogger(AnnexurePendingScheduler.class);

    @Autowired
    private InvoiceRepository invoiceRepository;

    @Autowired
    private InvoiceHelperService invoiceHelperService;

    /**
     * Takes each invoice whose PDF is uploaded on towards approval: markInvoiceAsAnnexurePending
     * schedules its annexure, or moves it to READY_FOR_APPROVAL when it has no annexure code, and
     * leaves a trip invoice as it is until all its trip documents are in.
     */
    @Scheduled(fixedDelay = 60*1000)
    public void markInvoicesAnnexurePending() {
        // Drops any business context left on this scheduler thread by the previous run before
        // invoices are fetched.
        if (UserContext.current()!=null)
            UserContext.current().setBusinessContext(null);
        for (Invoice invoice : invoiceRepository.findByStatusAndInternalStatus(InvoiceStatus.CREATED, InvoiceStatus.PDF_UPLOADED)) {
            try {
                // Each invoice is handled under its own business. A service type with no
                // BusinessContext constant throws here and is logged like any other failure.
                UserContext.current().setBusinessContext(BusinessContext.valueOf(invoice.getServiceType().name()));
                invoiceHelperService.markInvoiceAsAnnexurePending(invoice);
            } catch (Exception e) {
                log.error("Exception occured while marking invoice number: {} annexure pending, Exception stack trace: {}",
                        invoice.getInvoiceNumber(), ExceptionUtils.getFullStackTrace(e));
            }
        }
    }
}
