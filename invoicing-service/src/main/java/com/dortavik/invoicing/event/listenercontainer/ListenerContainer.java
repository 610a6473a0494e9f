/*
 * A single Kafka listener container subscribes to three topics and routes each String record by
 * topic. Trip documents go to the trip details service, and change logs become
 * InvoiceChangeLogDetails rows. Any other record must carry an INVOICE_TASK payload_type header
 * before its task is loaded and run. The task branch sets the business in UserContext from the
 * payload before the engine runs and clears it afterwards, even on failure; the trip-document
 * branch also clears it.
 */
package com.dortavik.invoicing.event.listenercontainer;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.dtos.ComponentDocumentUpdateDTO;
import com.dortavik.invoicing.dtos.SplitRequestDTO;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.InvoiceChangeLogDetails;
import com.dortavik.invoicing.enums.InvoicingEvent;
import com.dortavik.invoicing.payload.InvoiceTaskPayload;
import com.dortavik.invoicing.service.BaseAsyncInvoicingEngine;
import com.dortavik.invoicing.service.InvoiceChangeLogDetailsService;
import com.dortavik.invoicing.service.InvoiceConsignmentDetailsService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceTripDetailsService;
import com.dortavik.zoom.billing.dto.ChangeLogDTO;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.SmartLifecycle;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.listener.ContainerProperties;
import org.springframework.kafka.listener.KafkaMessageListenerContainer;
import org.springframework.kafka.listener.MessageListener;
import org.springframework.kafka.listener.MessageListenerContainer;
import org.springframework.stereotype.Component;

/**
 * Consumes the invoicing tasks that InvoicingTasksPublisher sends and runs each one on the engine
 * of its service type, the trip documents that PrimeBilling sends and the change logs of billed
 * consignments that ZoomBilling sends. One consumer takes them in turn, so documents and change
 * logs are recorded after the invoice of their trip or consignment is made. As a SmartLifecycle
 * bean it starts with the service and stops with it.
 */
@Component("replayListener")
public class ListenerContainer implements MessageListener<String, String>, SmartLifecycle {

  private static final Logger log = LoggerFactory.getLogger(ListenerContainer.class);

  /**
   * An ObjectMapper with default settings, so an unknown JSON property makes read fail.
   */
  private final ObjectMapper objectMapper = new ObjectMapper();

  /**
   * Built in the constructor and started and stopped through the lifecycle methods below; it owns
   * the Kafka consumer.
   */
  private final MessageListenerContainer container;

  /**
   * Kept so onMessage can route by topic; the tasks topic needs no field because it is the
   * fallback branch.
   */
  private final String tripDocumentsTopic;

  private final String changeLogTopic;

  @Autowired
  private InvoiceCreationTaskService invoiceCreationTaskService;

  @Autowired
  private InvoiceTripDetailsService invoiceTripDetailsService;

  @Autowired
  private InvoiceConsignmentDetailsService invoiceConsignmentDetailsService;

  @Autowired
  private InvoiceChangeLogDetailsService invoiceChangeLogDetailsService;

  @Autowired
  @Qualifier("primeInvoicingEngine")
  private BaseAsyncInvoicingEngine<PrimeInvoicingTask, SplitRequestDTO> primeInvoicingEngine;

  @Autowired
  @Qualifier("zoomCorporateInvoicingEngine")
  private BaseAsyncInvoicingEngine<ZoomCorporateInvoicingTask, SplitRequestDTO> zoomCorporateInvoicingEngine;

  @Autowired
  public ListenerContainer(ConsumerFactory<String, String> consumerFactory,
      @Value("${invoicing.tasks.topic}") String invoicingTasksTopic,
      @Value("${invoicing.trip.documents.topic}") String tripDocumentsTopic,
      @Value("${invoicing.change-log.topic}") String changeLogTopic) {
    this.tripDocumentsTopic = tripDocumentsTopic;
    this.changeLogTopic = changeLogTopic;
    // KafkaMessageListenerContainer runs one consumer thread for all three topics, so a slow
    // invoice task delays the trip documents and change logs queued behind it.
    ContainerProperties properties =
        new ContainerProperties(invoicingTasksTopic, tripDocumentsTopic, changeLogTopic);
    // This bean is its own listener, so every record reaches onMessage.
    properties.setMessageListener(this);
    container = new KafkaMessageListenerContainer<>(consumerFactory, properties);
  }

  /**
   * Does nothing while the container is running.
   */
  @Override
  public void start() {
    // SmartLifecycle auto-starts by default, so Spring calls this once the context has refreshed.
    container.start();
  }

  @Override
  public void stop() {
    container.stop();
  }

  @Override
  public boolean isRunning() {
    return container.isRunning();
  }

  @Override
  public void onMessage(ConsumerRecord<String, String> record) {
    // If parsing or the update throws, the finally block still clears UserContext before the
    // exception reaches the container.
    if (tripDocumentsTopic.equals(record.topic())) {
      try {
        invoiceTripDetailsService.updateDocumentForTrip(read(record, ComponentDocumentUpdateDTO.class));
      } finally {
        UserContext.clear();
      }
      return;
    }
    if (changeLogTopic.equals(record.topic())) {
      ChangeLogDTO changeLog = read(record, ChangeLogDTO.class);
      InvoiceChangeLogDetails invoiceChangeLogDetails = new InvoiceChangeLogDetails();
      // The invoice number comes from the current component of the change log's cn book id, so the
      // consignment needs a current component with an invoice for this record to be saved.
      invoiceChangeLogDetails.setInvoiceNumber(invoiceConsignmentDetailsService
          .getCurrentComponent(changeLog.getCnBookId()).getInvoice().getInvoiceNumber());
      // The change-log id is stored in its String form.
      invoiceChangeLogDetails.setChangeLogId(String.valueOf(changeLog.getId()));
      invoiceChangeLogDetails.setCnBookId(changeLog.getCnBookId());
      invoiceChangeLogDetails.setAmount(changeLog.getTotalChange());
      invoiceChangeLogDetailsService.save(invoiceChangeLogDetails);
      return;
    }
    // lastHeader takes the latest payload_type when a record carries more than one.
    Header payloadType = record.headers().lastHeader("payload_type");
    // The header bytes are decoded with the platform default charset; a missing header or any
    // other value is logged and the record is skipped.
    if (payloadType == null || !InvoicingEvent.INVOICE_TASK.name().equals(new String(payloadType.value()))) {
      log.error("Skipping record {} without payload_type {}", record.key(), InvoicingEvent.INVOICE_TASK);
      return;
    }
    InvoiceTaskPayload payload = read(record, InvoiceTaskPayload.class);
    log.info("Received invoicing task {} of {}", payload.getTaskId(), payload.getServiceType());
    // valueOf throws IllegalArgumentException when the service type names no BusinessContext
    // constant, which fails the record before the engine is called.
    UserContext.current().setBusinessContext(BusinessContext.valueOf(payload.getServiceType()));
    try {
      // Only ZOOM_CORPORATE tasks are zoom tasks; PRIME and GREEN go to the prime engine.
      if (ServiceType.ZOOM_CORPORATE.name().equals(payload.getServiceType())) {
        // The task is loaded by id from the zoom task store, and the engine then generates the
        // invoice from it.
        zoomCorporateInvoicingEngine.generateInvoice(
            invoiceCreationTaskService.findZoomTaskById(payload.getTaskId()));
      } else {
        primeInvoicingEngine.generateInvoice(
            invoiceCreationTaskService.findPrimeTaskById(payload.getTaskId()));
      }
    } finally {
      // Cleared on both success and failure, so the next record on this consumer thread does not
      // inherit this task's business.
      UserContext.clear();
    }
  }

  /**
   * Parses the record value as JSON into the requested type; an IOException, including malformed
   * JSON, is rethrown unchecked so that it propagates to the container.
   */
  private <T> T read(ConsumerRecord<String, String> record, Class<T> type) {
    try {
      return objectMapper.readValue(record.value(), type);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
