/*
 * Sends a ConsignmentChangeLogAckPayload as JSON to the change-log acknowledgement topic named by
 * invoicing.change-log.update.ack.topic. publish works like the invoicing tasks publisher: it
 * rejects null and accepts only this one payload type. It adds a payload_type header of
 * CHANGE_LOG_ACK_EVENT and keys the record by getCnoteNumber(). The record is built inside a try
 * whose catch logs and rethrows, and the send happens only after that step succeeds.
 */
package com.dortavik.invoicing.event.producer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.zoom.billing.dto.BaseMessage;
import com.dortavik.zoom.billing.dto.ConsignmentChangeLogAckPayload;
import com.dortavik.zoom.billing.enums.InvoicingEventPayload;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

@Component
public class ZoomBillingChangeLogAckPublisher implements IPublisher {

    private static final Logger log = org.slf4j.LoggerFactory.getLogger(ZoomBillingChangeLogAckPublisher.class);
    @Autowired
    private KafkaTemplate kafkaTemplate;
    @Value("${invoicing.change-log.update.ack.topic}")
    private String invoicingChangeLogUpdateAckTopic;

    @Override
    public void publish(BaseMessage baseMessage) throws JsonProcessingException {
        // A null message throws before anything is logged or serialized.
        if (baseMessage == null) {
            throw new InvoicingException("Base message cannot be empty!");
        }

        log.info("Publishing message to zoom billing change log acknowledgement topic....");
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        RecordHeaders headers = new RecordHeaders();
        ProducerRecord<String, String> record;
        try {
            if(baseMessage instanceof ConsignmentChangeLogAckPayload) {
                // The header value is the raw bytes of the constant name CHANGE_LOG_ACK_EVENT.
                headers.add(new RecordHeader("payload_type", InvoicingEventPayload.CHANGE_LOG_ACK_EVENT.name().getBytes()));
                ConsignmentChangeLogAckPayload consignmentChangeLogAckPayload = (ConsignmentChangeLogAckPayload) baseMessage;
                // Every acknowledgement goes to partition 0, keyed by getCnoteNumber(), with the
                // JSON body and the header built above.
                record = new ProducerRecord<>(invoicingChangeLogUpdateAckTopic, 0,
                        consignmentChangeLogAckPayload.getCnoteNumber(), om.writeValueAsString(consignmentChangeLogAckPayload), headers);

            } else {
                // Any other BaseMessage subtype ends here and is rethrown by the catch, so no
                // record is sent.
                throw new InvoicingException("Unsupported payload type in zoom billing publisher.");
            }

        }
        catch (Exception e) {
            log.error("Error in publishing zoom billing change log ack event.. Error - {}", e);
            throw e;
        }
        // send hands the record to the template and returns without waiting for the broker's
        // acknowledgement.
        kafkaTemplate.send(record);
        log.info("Successfully sent message to invoicing topic.");
    }
}
