// Stand-in for the ERP library's Kafka producer: a process-wide client that sends ERP XML records to the topic their
// EventTopic names, with the auth key, producer and payload kind as record headers.
package com.dortavik.erp.integration.kafka;

import com.dortavik.erp.integration.dto.XMLDto;
import com.dortavik.erp.integration.utils.EventPayload;
import com.dortavik.erp.integration.utils.EventProducer;
import com.dortavik.erp.integration.utils.EventTopic;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.springframework.kafka.core.KafkaTemplate;

public class ErpProducerClient {

  private static final ErpProducerClient INSTANCE = new ErpProducerClient();

  private static volatile KafkaTemplate<String, String> kafkaTemplate;

  public static void init(KafkaTemplate<String, String> template) {
    kafkaTemplate = template;
  }

  public static ErpProducerClient _getInstance() {
    return INSTANCE;
  }

  /**
   * Sends and waits for the broker's acknowledgement, so a failed send throws here.
   */
  public void send(EventTopic topic, XMLDto xml, String key, EventProducer producer,
      EventPayload payload, String authKey) throws InterruptedException, ExecutionException {
    ProducerRecord<String, String> record = new ProducerRecord<>(topic.name(), key, xml.toString());
    record.headers()
        .add("auth_key", authKey.getBytes(StandardCharsets.UTF_8))
        .add("producer", producer.name().getBytes(StandardCharsets.UTF_8))
        .add("payload_type", payload.name().getBytes(StandardCharsets.UTF_8));
    kafkaTemplate.send(record).get();
  }
}
