package com.dortavik.invoicing;

import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.config.InvoicingOAuth2ResourceConfig;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.junit.jupiter.SpringExtension;

/**
 * Base of the service tests: the service as InvoicingSystem joins it (profile local), against
 * MariaDB and the stubs/server process, which is started from its jar when it is not already up.
 */
@ExtendWith(SpringExtension.class)
@SpringBootTest(classes = {InvoicingSystem.class, InvoicingOAuth2ResourceConfig.class},
    webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTest {

  protected static final ObjectMapper JSON = new ObjectMapper();

  static {
    // A static block runs before Spring builds the context, so these system properties are in
    // place when it reads its configuration.
    System.setProperty("spring.profiles.active", "local");
    freshState();
    // startStubs comes after freshState because it passes the s3 folder set there to the stub
    // process.
    startStubs();
  }

  @Autowired
  protected TestRestTemplate rest;

  @Value("${bootstrap.servers.config}")
  private String kafka;

  /** Direct bean calls run on the test thread: no test sees the business or user an earlier one set. */
  @BeforeEach
  void clearUserContext() {
    UserContext.clear();
  }

  /** Each run starts from an empty database of its own and empty stand-in folders, whatever an earlier run left. */
  private static void freshState() {
    String server = "jdbc:mysql://127.0.0.1:3306/";
    String options = "?useSSL=false&serverTimezone=UTC&allowPublicKeyRetrieval=true";
    // This connects as root with an empty password, to the server only and not to any database.
    try (Connection db = DriverManager.getConnection(server + options, "root", "");
        Statement sql = db.createStatement()) {
      sql.execute("DROP DATABASE IF EXISTS invoicing_test");
      sql.execute("CREATE DATABASE invoicing_test");
      // A new temp folder per run keeps the s3 and outbox files of different runs apart.
      Path folder = Files.createTempDirectory("invoicing-test");
      System.setProperty("spring.datasource.url", server + "invoicing_test" + options);
      System.setProperty("finance.s3.local.dir", folder.resolve("s3").toString());
      System.setProperty("notification.outbox.dir", folder.resolve("outbox").toString());
    } catch (Exception e) {
      throw new IllegalStateException("MariaDB must run as the README says", e);
    }
  }

  private static void startStubs() {
    // The port is 8099 unless stubs.http.port says otherwise. If it is already open, the stubs are
    // taken to be up already.
    if (portOpen(Integer.getInteger("stubs.http.port", 8099))) {
      // stand-ins started by hand put their files in the default folder
      System.clearProperty("finance.s3.local.dir");
      return;
    }
    // The path is relative, so tests must run from the invoicing-service folder. listFiles gives
    // null when target is missing.
    File[] jars = new File("../stubs/server/target").listFiles((d, n) -> n.matches("stub-server-.*\\.jar"));
    if (jars == null || jars.length == 0) {
      throw new IllegalStateException("build stubs/server first (mvn -B verify builds it)");
    }
    try {
      // The stubs' output goes to target/stub-server.log rather than the test output.
      Process stubs = new ProcessBuilder("java",
          "-Dfinance.s3.local.dir=" + System.getProperty("finance.s3.local.dir"), "-jar", jars[0].getPath())
          .redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
      // The shutdown hook ends the stub process with the JVM.
      Runtime.getRuntime().addShutdownHook(new Thread(stubs::destroy));
      // This waits up to 120 seconds for the stubs to accept connections.
      await(120, () -> portOpen(8099));
    } catch (Exception e) {
      throw new IllegalStateException("stubs/server did not start", e);
    }
  }

  private static boolean portOpen(int port) {
    try (Socket ignored = new Socket("127.0.0.1", port)) {
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /** Polls the condition once a second until it holds or the seconds run out. */
  protected static boolean await(int seconds, Callable<Boolean> condition) throws Exception {
    // nanoTime is monotonic, so clock changes cannot stretch or cut the wait. With seconds of zero
    // or less, the condition is never called and the result is false.
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
    while (System.nanoTime() < end) {
      // A null answer counts as not yet.
      if (Boolean.TRUE.equals(condition.call())) {
        return true;
      }
      Thread.sleep(1000);
    }
    return false;
  }

  /** Whether a message containing the text was published on the topic (stand-in Kafka). */
  protected boolean published(String topic, String text) throws Exception {
    Properties props = new Properties();
    props.put("bootstrap.servers", kafka);
    props.put("key.deserializer", ByteArrayDeserializer.class.getName());
    props.put("value.deserializer", ByteArrayDeserializer.class.getName());
    try (KafkaConsumer<byte[], byte[]> consumer = new KafkaConsumer<>(props)) {
      // The consumer uses assign rather than subscribe, so it needs no group id. seekToBeginning
      // makes it see every message of the topic, including those of earlier tests, so the text
      // searched for should be unique.
      List<TopicPartition> partitions = consumer.partitionsFor(topic).stream()
          .map(p -> new TopicPartition(topic, p.partition())).collect(Collectors.toList());
      consumer.assign(partitions);
      consumer.seekToBeginning(partitions);
      // Each poll waits up to one second, on top of await's own one-second sleep.
      return await(20, () -> StreamSupport.stream(consumer.poll(Duration.ofSeconds(1)).spliterator(), false)
          .anyMatch(r -> new String(r.value(), StandardCharsets.UTF_8).contains(text)));
    }
  }

  protected static HttpHeaders headers(String token, String business) {
    HttpHeaders headers = new HttpHeaders();
    headers.setBearerAuth(token);
    if (business != null) {
      headers.set("Business", business);
    }
    // Every call is sent as JSON. Multipart callers set their own content type afterwards.
    headers.set("Content-Type", "application/json");
    return headers;
  }

  /** Calls the service as the admin user and returns the status and parsed body. */
  protected ResponseEntity<JsonNode> call(HttpMethod method, String path, Object body, String business) {
    // admin-token is the user every plain call runs as.
    return call(method, path, body, "admin-token", business);
  }

  protected ResponseEntity<JsonNode> call(HttpMethod method, String path, Object body, String token,
      String business) {
    return rest.exchange(path, method, new HttpEntity<>(body, headers(token, business)), JsonNode.class);
  }
}
