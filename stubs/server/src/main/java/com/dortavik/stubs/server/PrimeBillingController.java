// Stand-in for the prime-billing service: trips (trip books) of the PRIME and GREEN businesses,
// their billing status (changes kept in memory), trip book details and annexure rows, from
// data/prime.json; the documents of each trip billed, put in S3 and announced on Kafka.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/prime-billing")
public class PrimeBillingController {

  private final JsonNode data = Json.read("prime.json");

  @Autowired
  private CmsController cms;

  @Autowired
  private PeerEvents events;

  @Value("${stubs.topics.trip-documents}")
  private String tripDocumentsTopic;

  /** Unbilled trips of the business matching every filter given, one page (numbered from 1). */
  @GetMapping("/invoice")
  public synchronized Map<String, Object> unbilledTrips(@RequestHeader("Business") String business,
      @RequestParam("clientcodes") List<String> clientCodes,
      @RequestParam(value = "servicetypes", required = false) List<String> serviceTypes,
      @RequestParam(value = "origincities", required = false) List<String> originCities,
      @RequestParam(value = "destinationcities", required = false) List<String> destinationCities,
      @RequestParam(value = "tripids", required = false) List<String> tripIds,
      @RequestParam(value = "tripbookids", required = false) List<Long> tripBookIds,
      @RequestParam(value = "triptype", required = false) List<String> tripTypes,
      @RequestParam(value = "freighttype", required = false) List<String> freightTypes,
      @RequestParam(value = "vehicletype", required = false) List<String> vehicleTypes,
      @RequestParam("fromdate") long fromDate, @RequestParam("todate") long toDate,
      @RequestParam("daterangebasis") String dateRangeBasis,
      @RequestParam(value = "page", defaultValue = "1") int page,
      @RequestParam(value = "size", defaultValue = "20") int size) {
    String dateField = dateRangeBasis.equals("TRIP_START") ? "tripStartDate" : "tripEndDate";
    List<JsonNode> matches = records(business)
        .filter(record -> record.get("status").asText().equals("UNBILLED")
            && Json.matches(record.get("serviceType"), serviceTypes)
            && Json.matches(record.get("originCity"), originCities)
            && Json.matches(record.get("destinationCity"), destinationCities))
        .map(record -> record.get("trip"))
        .filter(trip -> Json.matches(trip.get("clientCode"), clientCodes)
            && Json.matches(trip.get("tripId"), tripIds)
            && Json.matches(trip.get("tripBookId"), tripBookIds)
            && Json.matches(trip.get("tripType"), tripTypes)
            && Json.matches(trip.get("freightType"), freightTypes)
            && Json.matches(trip.get("vehicleType"), vehicleTypes)
            && trip.get(dateField).asLong() >= fromDate && trip.get(dateField).asLong() <= toDate)
        .collect(Collectors.toList());
    return Json.page(matches, page, size);
  }

  @PostMapping("/invoice")
  public synchronized Map<String, Object> tripsByIds(@RequestHeader("Business") String business,
      @RequestBody List<String> tripIds) {
    return Json.ok(byIds(business, tripIds).map(record -> record.get("trip")).collect(Collectors.toList()));
  }

  @PostMapping("/invoice/status")
  public synchronized Map<String, Object> changeStatus(@RequestHeader("Business") String business,
      @RequestBody JsonNode update) throws IOException {
    List<String> tripIds = Json.texts(update.get("tripIds"));
    List<ObjectNode> trips = byIds(business, tripIds).collect(Collectors.toList());
    if (trips.size() != tripIds.stream().distinct().count()) {
      return Json.error(404, "Unknown trips among " + tripIds);
    }
    trips.forEach(record -> record.put("status", update.get("status").asText()));
    if (update.get("status").asText().equals("BILLED")) {
      for (String tripId : tripIds) {
        String key = "document/" + tripId + "/documents.zip";
        events.placeholder(key);
        events.send(tripDocumentsTopic, tripId,
            Map.of("tripId", tripId, "documentUrl", events.url(key), "componentStatus", "DOCUMENTS_UPLOADED"));
      }
    }
    return Json.ok(true);
  }

  @GetMapping("/unauth/annexures/{code}/header-row")
  public Map<String, Object> headerRow(@PathVariable("code") String code) {
    JsonNode annexure = data.get("annexures").get(code);
    return annexure == null ? Json.error(404, "No annexure " + code) : Json.ok(Json.headerRow(annexure));
  }

  @GetMapping("/unauth/annexures/{code}/trips/{journeyId}/data-row")
  public synchronized Map<String, Object> dataRow(@RequestHeader("Business") String business,
      @PathVariable("code") String code, @PathVariable("journeyId") String tripId) {
    JsonNode annexure = data.get("annexures").get(code);
    Optional<ObjectNode> record = byIds(business, List.of(tripId)).findFirst();
    return annexure == null || !record.isPresent() ? Json.error(404, "No annexure " + code + " or trip " + tripId)
        : Json.ok(Json.dataRow(annexure, record.get()));
  }

  @PostMapping("/unauth/tripbooks/list")
  public synchronized Map<String, Object> tripBooks(@RequestHeader("Business") String business,
      @RequestBody List<String> tripIds) {
    return Json.ok(byIds(business, tripIds).map(record -> record.get("tripBook")).collect(Collectors.toList()));
  }

  /** Re-points the client's unbilled trips at the address its GST applicability names. */
  @PostMapping("/unauth/client/{clientcode}/tripbooks/address/reset")
  public synchronized Map<String, Object> resetAddresses(@RequestHeader("Business") String business,
      @PathVariable("clientcode") String clientCode, @RequestParam("signature") String signature,
      @RequestBody JsonNode applicability) {
    if (signature.trim().isEmpty()) {
      return Json.error(401, "Signature missing");
    }
    cms.resetAddresses(clientCode, applicability, records(business)
        .filter(record -> record.get("status").asText().equals("UNBILLED")
            && record.get("trip").get("clientCode").asText().equals(clientCode))
        .map(record -> (ObjectNode) record.get("trip")));
    return Json.ok(true);
  }

  private Stream<ObjectNode> records(String business) {
    return StreamSupport.stream(data.get("trips").spliterator(), false)
        .map(record -> (ObjectNode) record)
        .filter(record -> record.get("serviceType").asText().equals(business));
  }

  private Stream<ObjectNode> byIds(String business, List<String> tripIds) {
    return records(business).filter(record -> tripIds.contains(record.get("trip").get("tripId").asText()));
  }
}
