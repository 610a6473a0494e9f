/*
 * Announces a prepared invoice document by wrapping the DTO in an EventPayload of type
 * INVOICE_DOCUMENT_PREPARED and sending it to the compass-to-zoom notification topic. The DTO is
 * serialized first and stored as a string. The whole envelope is then serialized again, so the
 * DTO's JSON travels as an escaped string inside the outer JSON.
 */
package com.dortavik.invoicing.event.producer.zoom;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.finance.zoom.dto.EventPayload;
import com.dortavik.finance.zoom.dto.InvoiceDocumentPreparedDTO;
import com.dortavik.finance.zoom.enums.ZoomEventType;
import com.dortavik.invoicing.exceptions.InvoicingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

@Service("invoiceDocumentsPreparedPublisher")
public class InvoiceDocumentsPreparedPublisher implements IPublisher {

    private static final Logger log = LoggerFactory.getLogger(InvoiceDocumentsPreparedPublisher.class);

    @Autowired
    private KafkaTemplate kafkaTemplate;

    /**
     * Uses the injected mapper bean, unlike the other publishers, which each build a new
     * ObjectMapper on every call.
     */
    @Autowired
    private ObjectMapper objectMapper;

    @Value("${compass-to-zoom.notification.topic}")
    private String compassToZoomNotificationTopic;

    @Override
    public void publish(InvoiceDocumentPreparedDTO invoiceDocumentPreparedDTO) throws JsonProcessingException {
        if (invoiceDocumentPreparedDTO == null) {
            throw new InvoicingException("invoiceDocumentPreparedDTO cannot be empty!");
        }
        log.info("Publishing invoiceDocumentPreparedDTO to compass to zoom notification topic....");
        try {
            EventPayload eventPayload = new EventPayload();
            eventPayload.setEventType(ZoomEventType.INVOICE_DOCUMENT_PREPARED);
            String payload = objectMapper.writeValueAsString(invoiceDocumentPreparedDTO);
            eventPayload.setPayload(payload);
            log.info("Pushing invoiceDocumentPreparedDTO payload to kafka: {}", payload);
            // No key or partition is given, so the record has a null key and the producer's
            // partitioner chooses the partition.
            kafkaTemplate.send(compassToZoomNotificationTopic, objectMapper.writeValueAsString(eventPayload));
        } catch (JsonProcessingException e) {
            // Serialization failures are logged and not rethrown, so publish returns normally and
            // nothing is sent.
            log.error("Exception while processing Client Create/Update playload: {}", e);
        }
    }
}
