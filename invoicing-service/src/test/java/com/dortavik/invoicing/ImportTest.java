/*
 * Uploads one-row CSVs of both dispatch import types through the multipart /imports endpoint. Each
 * row names an invoice or note that does not exist, so each import log must count one failed row.
 * The test then fetches the invoice import's error log by its key and the note type's sample
 * header. Last it lists the import logs from the first log's creation time and checks that a page
 * size of 101 is refused.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Dispatch imports of both types, their sample files, error logs and import log listing. */
class ImportTest extends ServiceTest {

  @Test
  void importsLogTheirFailedRowsAndAreListed() {
    // nanoTime makes this run's invoice and note ids differ from any earlier run's.
    String run = Long.toString(System.nanoTime());
    JsonNode invoiceLog = importFile("INVOICE_DISPATCH_DETAILS", "invoice id,courier name,awn,dispatch date (dd/mm/yyyy)\r\n"
        + "INV-" + run + ",BlueDart,AWN1,10/12/2026\r\n");
    JsonNode noteLog = importFile("NOTE_DISPATCH_DETAILS", "note id,courier name,awn number,dispatch date\r\n"
        + "CN-" + run + ",BlueDart,AWN2,12/10/2026\r\n");
    assertEquals(1, invoiceLog.get("failedRows").asInt());
    assertEquals(1, noteLog.get("failedRows").asInt());

    String errors = rest.exchange("/imports/files?key=" + invoiceLog.get("errorLogKey").asText(), HttpMethod.GET,
        new HttpEntity<>(headers("admin-token", "PRIME")), String.class).getBody();
    // An error row holds the CSV row number, 1 here, then the message.
    assertTrue(errors.contains("1,Invoice INV-" + run + " does not exist."), errors);
    String sample = rest.exchange("/imports/sample?importtype=NOTE_DISPATCH_DETAILS", HttpMethod.GET,
        new HttpEntity<>(headers("admin-token", "PRIME")), String.class).getBody();
    assertEquals("note id,courier name,awn number,dispatch date", sample.trim());

    // Starting at the first log's creation time limits the list to this run's logs and later ones.
    // The note log, made last, must come first.
    JsonNode logs = call(HttpMethod.GET, "/imports/importlogs?importtype=INVOICE_DISPATCH_DETAILS,NOTE_DISPATCH_DETAILS"
        + "&from=" + invoiceLog.get("createdAt").asLong() + "&page=1&size=100", null, "PRIME").getBody().get("content");
    assertEquals(noteLog.get("id"), logs.get(0).get("id"));
    // A page size above 100 is answered with 400.
    assertEquals(400, call(HttpMethod.GET, "/imports/importlogs?importtype=NOTE_DISPATCH_DETAILS&size=101", null, "PRIME")
        .getStatusCodeValue());
  }

  private JsonNode importFile(String type, String content) {
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    // Overriding getFilename makes the part go out as a file upload named <type>.csv.
    form.add("file", new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
      @Override
      public String getFilename() {
        return type + ".csv";
      }
    });
    HttpHeaders headers = headers("admin-token", "PRIME");
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    return rest.exchange("/imports?importtype=" + type, HttpMethod.POST, new HttpEntity<>(form, headers), JsonNode.class)
        .getBody().get("response");
  }
}
