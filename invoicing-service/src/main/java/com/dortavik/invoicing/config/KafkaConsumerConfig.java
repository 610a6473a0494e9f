package com.dortavik.invoicing.config;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.core.ConsumerFactory;
import org.springframework.kafka.core.DefaultKafkaConsumerFactory;

/**
 * Consumer side of KafkaProducerConfig: the same servers, and String keys and values.
 */
@Configuration
public class KafkaConsumerConfig {

  @Value("${bootstrap.servers.config}")
  private String bootstrapServersConfig;

  /**
   * Without the property the group is "invoicing". Instances sharing a group split the partitions,
   * so each record goes to only one of them.
   */
  @Value("${invoicing.tasks.group.id:invoicing}")
  private String groupId;

  /**
   * A new group starts from the earliest offset, so a task published while the consumer is still
   * joining is not skipped.
   */
  @Bean
  public ConsumerFactory<String, String> consumerFactory() {
    Map<String, Object> props = new HashMap<>();
    props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, bootstrapServersConfig);
    props.put(ConsumerConfig.GROUP_ID_CONFIG, groupId);
    // Applies only when the group has no committed offset; after a commit, a restart resumes from
    // the committed position.
    props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
    props.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
    props.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
    return new DefaultKafkaConsumerFactory<>(props);
  }
}
