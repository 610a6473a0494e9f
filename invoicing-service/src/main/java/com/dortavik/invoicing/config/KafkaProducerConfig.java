/*
 * Creates the Kafka producer used for ERP integration: producerConfigs turns string properties
 * into the producer settings map, producerFactory builds a producer factory from it, and
 * kafkaTemplate wraps that factory and passes the template to ErpProducerClient.init. Keys and
 * values are both sent as plain strings. The component scan brings the ERP integration package's
 * beans into this context.
 */
package com.dortavik.invoicing.config;

import com.dortavik.erp.integration.kafka.ErpProducerClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.annotation.EnableKafka;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.kafka.core.ProducerFactory;

@Configuration
@EnableKafka
@ComponentScan(basePackages = "com.dortavik.erp.integration")
public class KafkaProducerConfig {

  private static final Logger log = LoggerFactory.getLogger(KafkaProducerConfig.class);

  @Value(value = "${bootstrap.servers.config}")
  private String bootstrapServersConfig;

  @Value("${retries.config}")
  private String retriesConfig;

  @Value("${batch.size.config}")
  private String batchSizeConfig;

  @Value("${linger.ms.config}")
  private String lingerMsConfig;

  @Value("${buffer.memory.config}")
  private String bufferMemoryConfig;

  @Value("${request.timeout.ms.config}")
  private String requestTimeoutMsConfig;

  @Value("${max.block.ms.config}")
  private String maxBlockMsConfig;

  @Bean
  public ProducerFactory<String, String> producerFactory() {
    return new DefaultKafkaProducerFactory<String, String>(producerConfigs());
  }

  @Bean
  public Map<String, Object> producerConfigs() {
    Map<String, Object> props = new HashMap<>();
    props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServersConfig);
    // Each numeric setting arrives as a String and is parsed here; a value such as 16384 becomes
    // the int 16384, while any non-numeric text throws NumberFormatException and the context fails
    // to start.
    props.put(ProducerConfig.RETRIES_CONFIG, Integer.parseInt(retriesConfig));
    props.put(ProducerConfig.BATCH_SIZE_CONFIG, Integer.parseInt(batchSizeConfig));
    props.put(ProducerConfig.LINGER_MS_CONFIG, Integer.parseInt(lingerMsConfig));
    props.put(ProducerConfig.REQUEST_TIMEOUT_MS_CONFIG, Integer.parseInt(requestTimeoutMsConfig));
    props.put(ProducerConfig.BUFFER_MEMORY_CONFIG, Integer.parseInt(bufferMemoryConfig));
    props.put(ProducerConfig.MAX_BLOCK_MS_CONFIG, Integer.parseInt(maxBlockMsConfig));
    // Setting both serializer classes to StringSerializer means every producer from this factory
    // accepts only String keys and values.
    props.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
    props.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
    return props;
  }

  @Bean
  public KafkaTemplate<String, String> kafkaTemplate() {
    KafkaTemplate<String, String> template = new KafkaTemplate<>(producerFactory());
    // The static client receives the template as soon as this bean is created, so code using
    // ErpProducerClient depends on this bean having been initialised first.
    ErpProducerClient.init(template);
    return template;
  }
}
