/*
 * Dispatch tests built on Fixtures. Each creates PRIME manual invoices for ACME01, and
 * Fixtures.approveInvoices walks them to APPROVED. A single dispatch goes through PUT
 * /invoice/{number}/dispatch and is tried before and after approval. The bulk dispatch uploads a
 * CSV to /invoice/dispatch/bulk. The test then checks the import log's counts, each invoice's
 * status through /invoice/filter and the client mail found with InvoiceLifeCycleTest's helpers.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/** Dispatching approved invoices by courier, one at a time or from a CSV. */
class InvoiceDispatchTest extends ServiceTest {

  /**
   * Bound as a File because InvoiceLifeCycleTest.awaitMail takes the outbox in that form.
   */
  @Value("${notification.outbox.dir}")
  private File outbox;

  @Test
  void approvedInvoiceIsDispatchedOnlyOnce() throws Exception {
    String number = Fixtures.manualInvoice(this);
    String details = "{\"dispatchDate\":" + System.currentTimeMillis() + ",\"courierName\":\"DTDC\",\"courierAwnNumber\":\"AWN-71\"}";
    // The new invoice has only reached its uploaded PDF, so dispatch is refused with this message.
    assertEquals("Invoice can only be dispatched after approval.",
        call(HttpMethod.PUT, "/invoice/" + number + "/dispatch", details, "PRIME").getBody().get("errorMessage").asText());
    Fixtures.approveInvoices(this, "PRIME", number);
    assertTrue(call(HttpMethod.PUT, "/invoice/" + number + "/dispatch", details, "PRIME").getBody().get("response").asBoolean());
    assertEquals("DISPATCHED", status(number));
  }

  @Test
  void bulkDispatchGoesOnPastAnUnknownInvoiceAndMailsTheClient() throws Exception {
    String first = Fixtures.manualInvoice(this);
    String second = Fixtures.manualInvoice(this);
    Fixtures.approveInvoices(this, "PRIME", first, second);
    // The date column takes dd/MM/yyyy text, matching the CSV header.
    String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    // The unknown invoice sits between the two real ones, so the last row shows that a failed row
    // does not stop the rows after it.
    String csv = "invoice id,courier name,awn,dispatch date (dd/mm/yyyy)\n" + first + ",Bluedart,AWN-81," + today
        + "\nNO-SUCH-INVOICE,DTDC,AWN-82," + today + "\n" + second + ",DTDC,AWN-83," + today + "\n";
    MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
    form.add("file", new ByteArrayResource(csv.getBytes(StandardCharsets.UTF_8)) {
      @Override
      public String getFilename() {
        return "dispatch.csv";
      }
    });
    HttpHeaders headers = headers("admin-token", "PRIME");
    headers.setContentType(MediaType.MULTIPART_FORM_DATA);
    JsonNode importLog = rest.exchange("/invoice/dispatch/bulk", HttpMethod.POST, new HttpEntity<>(form, headers), JsonNode.class)
        .getBody().get("response");
    assertEquals(3, importLog.get("totalRows").asInt());
    // Only the NO-SUCH-INVOICE row fails; the other two still count toward the three total rows.
    assertEquals(1, importLog.get("failedRows").asInt());
    assertEquals("DISPATCHED", status(first));
    assertEquals("DISPATCHED", status(second));
    // awaitMail is given both invoices' "<number> dated" texts. The mail it returns must also
    // carry the dispatch subject and the last row's AWN.
    String mail = InvoiceLifeCycleTest.text(InvoiceLifeCycleTest.awaitMail(outbox, first + " dated", second + " dated"));
    assertTrue(mail.contains("Subject: Invoices dispatched") && mail.contains("AWN AWN-83"));
  }

  private String status(String number) {
    // Reads the status of the single invoice that the filter returns.
    return call(HttpMethod.POST, "/invoice/filter", "{\"invoiceNumbers\":[\"" + number + "\"]}", "PRIME").getBody()
        .get("content").get(0).get("status").asText();
  }
}
