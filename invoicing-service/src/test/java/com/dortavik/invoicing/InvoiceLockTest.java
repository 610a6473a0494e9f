package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** A @Locks method waits for the Hazelcast lock of its key. */
class InvoiceLockTest extends ServiceTest {

  @Autowired
  private HazelcastInstance hazelcast;

  @Test
  void bulkConsignmentRequestWaitsForTheClientLock() throws Exception {
    // A client with no consignments, so the bulk run that follows the lock bills nothing.
    ILock lock = hazelcast.getLock("INVOICE_TASK/NOBODY");
    // Warm up the HTTP client first, so that the request below reaches the service well within the wait.
    call(HttpMethod.GET, "/invoice/enum", null, "PRIME");
    // The lock is held on the test thread, so the POST below has to wait inside the service until
    // the unlock in finally.
    lock.lock();
    CompletableFuture<ResponseEntity<JsonNode>> request = CompletableFuture.supplyAsync(() ->
        call(HttpMethod.POST, "/invoice/consignments/all", "{\"clientCodes\":[\"NOBODY\"]}", "ZOOM_CORPORATE"));
    try {
      // If the request is still open after three seconds, it is waiting on the lock rather than
      // failing at once.
      Thread.sleep(3000);
      assertFalse(request.isDone());
    } finally {
      // The unlock is in finally so that a failed assertion cannot leave the client lock held for
      // the tests that follow.
      lock.unlock();
    }
    // Once the lock is free the request goes on (a rerun meets the earlier run's bulk guard: a 400 of its own).
    assertNotEquals("Failed to obtain all locks.", request.get(30, TimeUnit.SECONDS).getBody().get("errorMessage").asText());
  }
}
