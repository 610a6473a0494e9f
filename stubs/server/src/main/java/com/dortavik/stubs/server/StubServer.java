// Stand-in for the outside systems the invoicing service talks to, in one process on localhost:
// a MongoDB server (seeded from data/mongo/<collection>.json), a Kafka broker, the sign-in token
// check and the peer services CMS, MetaStore, PrimeBilling, ZoomBilling and RAAS (HTTP).
package com.dortavik.stubs.server;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.bson.Document;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

@SpringBootApplication
public class StubServer {

  public static void main(String[] args) {
    SpringApplication.run(StubServer.class, args);
  }

  @Bean(destroyMethod = "shutdownNow")
  MongoServer mongoServer(@Value("${stubs.mongo.port}") int port, @Value("${stubs.mongo.db}") String db,
      @Value("${stubs.mongo.username}") String username, @Value("${stubs.mongo.password}") String password)
      throws IOException {
    ScramMongoBackend backend = new ScramMongoBackend(username, password);
    for (Resource seed : new PathMatchingResourcePatternResolver().getResources("classpath:data/mongo/*.json")) {
      String collection = seed.getFilename().substring(0, seed.getFilename().length() - ".json".length());
      backend.resolveDatabase(db).createCollectionOrThrowIfExists(collection).addDocuments(
          StreamSupport.stream(Json.read(seed).spliterator(), false)
              .map(node -> (Document) toDocument(Json.MAPPER.convertValue(node, Map.class))));
    }
    MongoServer server = new MongoServer(backend);
    server.bind("127.0.0.1", port);
    return server;
  }

  /** Nested objects of a seed become documents too. */
  private static Object toDocument(Object value) {
    if (value instanceof Map) {
      Document document = new Document();
      ((Map<?, ?>) value).forEach((key, field) -> document.put((String) key, toDocument(field)));
      return document;
    }
    if (value instanceof List) {
      return ((List<?>) value).stream().map(StubServer::toDocument).collect(Collectors.toList());
    }
    return value;
  }

  @Bean
  EmbeddedKafkaBroker kafkaBroker(@Value("${stubs.kafka.port}") int port) {
    return new EmbeddedKafkaBroker(1).kafkaPorts(port).brokerProperty("auto.create.topics.enable", "true");
  }

  @EventListener(ApplicationReadyEvent.class)
  public void ready() {
    System.out.println("STUBS READY");
  }
}
