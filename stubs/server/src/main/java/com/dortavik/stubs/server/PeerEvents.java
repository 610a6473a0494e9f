// Stand-in for what PrimeBilling and ZoomBilling do on their own time: the files they put in S3 (blank
// placeholder PDFs, in the folder the S3 stand-in of the invoicing service reads: finance.s3.local.dir/<bucket>)
// and the events they send the invoicing service on the Kafka stand-in, a moment after the call that causes them.
package com.dortavik.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class PeerEvents {

  private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor();

  @Value("${finance.s3.local.dir}")
  private String s3Dir;

  @Value("${finance.aws.bucket}")
  private String bucket;

  @Value("${stubs.kafka.port}")
  private int kafkaPort;

  private Producer<String, String> producer;

  /** The S3 URL of a key, in the form the peer services hand out. */
  String url(String key) {
    return "https://" + bucket + ".s3.ap-south-1.amazonaws.com/" + key;
  }

  /** A blank one-page PDF at the key, or a zip holding one when the key ends in .zip; an existing file is kept. */
  void placeholder(String key) throws IOException {
    Path file = Paths.get(s3Dir, bucket, key);
    if (Files.exists(file)) {
      return;
    }
    Files.createDirectories(file.getParent());
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    try (PDDocument document = new PDDocument()) {
      document.addPage(new PDPage());
      document.save(pdf);
    }
    if (!key.endsWith(".zip")) {
      Files.write(file, pdf.toByteArray());
      return;
    }
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
      zip.putNextEntry(new ZipEntry("documents.pdf"));
      zip.write(pdf.toByteArray());
    }
  }

  /** Sends the payload as JSON a second later, keyed as given. */
  void send(String topic, String key, Object payload) {
    sender.schedule(() -> producer().send(new ProducerRecord<>(topic, key, Json.MAPPER.writeValueAsString(payload))),
        1, TimeUnit.SECONDS);
  }

  private synchronized Producer<String, String> producer() {
    if (producer == null) {
      producer = new KafkaProducer<>(Map.of("bootstrap.servers", "127.0.0.1:" + kafkaPort),
          new StringSerializer(), new StringSerializer());
    }
    return producer;
  }
}
