/*
 * Queries unbilled trips and unbilled consignments over the 40 days up to now and checks that each
 * returned row carries the requested client code. The size checks need unbilled data for ACME01
 * and ZEN01 to exist, and the consignment test first calls Fixtures.settings for ZEN01 under
 * ZOOM_CORPORATE.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/** Browsing the unbilled trips and consignments of a client. */
class UnbilledWorkTest extends ServiceTest {

  /**
   * A day is 24 × 60 × 60 × 1000 milliseconds, and 40 * DAY is computed as a long, so it cannot
   * overflow int.
   */
  private static final long DAY = 86_400_000L;

  @Test
  void unbilledTripsOfAClientInADateRange() {
    long now = System.currentTimeMillis();
    String query = "/invoice/trips/unbilled?daterangebasis=TRIP_START&fromdate=" + (now - 40 * DAY)
        + "&todate=" + now + "&clientcodes=";
    JsonNode trips = call(HttpMethod.GET, query + "ACME01", null, "PRIME").getBody().get("content");
    assertTrue(trips.size() > 0);
    trips.forEach(trip -> assertEquals("ACME01", trip.get("clientCode").asText()));
    // NOBODY has no trips, so an empty content array shows that the clientcodes filter is applied.
    assertEquals(0, call(HttpMethod.GET, query + "NOBODY", null, "PRIME").getBody().get("content").size());
  }

  @Test
  void unbilledConsignmentsOfAClientWithSettings() {
    Fixtures.settings(this, "ZEN01", "ZOOM_CORPORATE");
    long now = System.currentTimeMillis();
    String filter = "{\"clientCodes\":[\"ZEN01\"],\"createdFrom\":" + (now - 40 * DAY) + ",\"createdTo\":" + now + "}";
    JsonNode consignments = call(HttpMethod.POST, "/invoice/consignments/unbilled?page=1&size=10", filter,
        "ZOOM_CORPORATE").getBody().get("content");
    assertTrue(consignments.size() > 0);
    consignments.forEach(cn -> assertEquals("ZEN01", cn.get("clientCode").asText()));
  }
}
