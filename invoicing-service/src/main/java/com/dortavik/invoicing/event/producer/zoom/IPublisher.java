/*
 * Contract for publishing an InvoiceDocumentPreparedDTO, separate from the BaseMessage publisher
 * contract.
 */
package com.dortavik.invoicing.event.producer.zoom;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dortavik.finance.zoom.dto.InvoiceDocumentPreparedDTO;

public interface IPublisher {

    void publish(InvoiceDocumentPreparedDTO invoiceDocumentPreparedDTO) throws JsonProcessingException;
}
