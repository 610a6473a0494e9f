/*
 * Two manual invoices are created, and then each download endpoint is called with their numbers.
 * The invoice PDF download answers with a Base64 zip, whose entry names are compared as a set. The
 * trip delivery-sheet download is checked the same way for a single invoice. The annexure download
 * answers with an error message instead of content.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** The stored documents of invoices, zipped. */
class InvoiceDownloadTest extends ServiceTest {

  @Test
  void invoicePdfsAndAttachmentsComeZipped() throws Exception {
    String first = Fixtures.manualInvoice(this);
    String second = Fixtures.manualInvoice(this);
    // The JSON body lists both numbers, so the returned zip must hold one PDF per invoice, each
    // named with the ACME01-INVOICE- prefix.
    String both = "{\"invoiceNumbers\":[\"" + first + "\",\"" + second + "\"]}";
    assertEquals(new TreeSet<>(Arrays.asList("ACME01-INVOICE-" + first + ".pdf", "ACME01-INVOICE-" + second + ".pdf")),
        entries(call(HttpMethod.POST, "/invoice/download", both, "PRIME").getBody()));
    assertEquals(new TreeSet<>(Collections.singletonList(first + "-deliverysheet.txt")),
        entries(call(HttpMethod.POST, "/invoice/trips/download", "{\"invoiceNumbers\":[\"" + first + "\"]}", "PRIME").getBody()));
    // Annexures and document bundles are made by the annexure task, which these invoices have not been through.
    assertEquals("No Annexures available for download.",
        call(HttpMethod.POST, "/invoice/download/annexure", both, "PRIME").getBody().get("errorMessage").asText());
  }

  /**
   * Decodes the Base64 text at response.content, unzips it in memory and collects every entry
   * name. The TreeSet makes the assertion independent of the order of the entries, and an archive
   * with no entries gives an empty set.
   */
  private static Set<String> entries(JsonNode answer) throws Exception {
    Set<String> names = new TreeSet<>();
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
        Base64.getDecoder().decode(answer.get("response").get("content").asText())))) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        names.add(entry.getName());
      }
    }
    return names;
  }
}
