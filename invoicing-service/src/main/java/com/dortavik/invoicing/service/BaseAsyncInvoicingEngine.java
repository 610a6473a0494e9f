/*
 * Declares a generic invoicing engine over task type T and split-detail type S: one invoice per
 * task, split invoices, and counts per string key.
 */
package com.dortavik.invoicing.service;

import java.util.List;
import java.util.Map;

public interface BaseAsyncInvoicingEngine<T, S> {

    void generateInvoice(T invoiceTask);

    Map<String, Integer> getInvoiceCountMap(List<T> invoiceTasks);

    void generateSplitInvoice(T invoiceTask, List<S> splitDetails);
}
