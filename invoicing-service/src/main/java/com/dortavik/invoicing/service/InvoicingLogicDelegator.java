/*
 * Declares the invoicing steps whose logic differs by business context; InvoicingHandlerFactory
 * returns the implementation that matches the current user.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.dtos.CreateInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitInvoiceDTO;

import java.util.List;
import java.util.Map;

public interface InvoicingLogicDelegator {

    void createAsync(
            CreateInvoiceDTO createInvoiceDTO,
            String customState,
            boolean autoInvoicing);

    Map<String, Integer> getInvoiceCount(List<String> componentIds);

    void createSplitInvoice(SplitInvoiceDTO splitInvoiceDTO);

}
