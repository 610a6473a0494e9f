/*
 * Serializes an invoice task to JSON and sends it through the shared KafkaTemplate to the
 * configured invoicing tasks topic. publish rejects a null message and accepts only
 * InvoiceTaskPayload. It tags the record with a payload_type header and keys it by task id. Any
 * failure while building the record is logged and rethrown, so the send runs only once the record
 * is complete.
 */
package com.dortavik.invoicing.event.producer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dortavik.invoicing.enums.InvoicingEvent;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.payload.InvoiceTaskPayload;
import com.dortavik.zoom.billing.dto.BaseMessage;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.header.internals.RecordHeader;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;

@Service
public class InvoicingTasksPublisher implements IPublisher {

    private static final Logger log = LoggerFactory.getLogger(InvoicingTasksPublisher.class);
    @Autowired
    private KafkaTemplate kafkaTemplate;
    @Value("${invoicing.tasks.topic}")
    private String invoicingTasksTopic;

    @Override
    public void publish(BaseMessage baseMessage) throws JsonProcessingException {
        if (baseMessage == null) {
            throw new InvoicingException("Base message cannot be empty!");
        }

        log.info("Publishing message to invoicing tasks topic....");
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        RecordHeaders headers = new RecordHeaders();
        // Declared outside the try so the send below can use it; every path in the try either
        // assigns it or throws, and the catch rethrows.
        ProducerRecord<String, String> record;
        try {
            if(baseMessage instanceof InvoiceTaskPayload) {
                headers.add(new RecordHeader("payload_type", InvoicingEvent.INVOICE_TASK.name().getBytes()));
                InvoiceTaskPayload invoicingTask = (InvoiceTaskPayload) baseMessage;
                log.info("Publishing document id {}",invoicingTask.getTaskId());

                // The partition is fixed at 0 and the key is the task id, so every task record
                // goes to the same partition.
                record = new ProducerRecord<>(invoicingTasksTopic, 0, invoicingTask.getTaskId(), om.writeValueAsString(invoicingTask), headers);

            } else {
                throw new InvoicingException("Unsupported payload type in zoom billing publisher.");
            }

        }
        catch (Exception e) {
            log.error("Error in publishing zoom billing change log ack event.. Error - {}", e);
            // Rethrows the same exception, so callers see either the JsonProcessingException from
            // writeValueAsString or the unchecked InvoicingException for any other message type.
            throw e;
        }
        // KafkaTemplate.send returns without waiting for the broker, so the log below marks only
        // the hand-off.
        kafkaTemplate.send(record);
        log.info("Successfully sent message to invoicing topic.");

    }
}
