// Stand-in for the zoom-billing service: consignment books of the ZOOM businesses, their billing
// status (changes kept in memory), change logs (sent on Kafka once their consignment is billed), PODs (in S3 from
// the start) and annexure rows, from data/zoom.json.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.annotation.PostConstruct;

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
@RequestMapping("/zoom-billing/master/cnbook")
public class ZoomBillingController {

  private final JsonNode data = Json.read("zoom.json");

  @Autowired
  private CmsController cms;

  @Autowired
  private PeerEvents events;

  @Value("${stubs.topics.change-logs}")
  private String changeLogTopic;

  @PostConstruct
  void podsInS3() throws IOException {
    for (JsonNode record : data.get("consignments")) {
      if (record.path("pod").path("podKey").isTextual()) {
        events.placeholder(record.get("pod").get("podKey").asText());
      }
    }
  }

  /** Moves to UNBILLED from any status, to BILLING_IN_PROGRESS from UNBILLED, to BILLED from BILLING_IN_PROGRESS. */
  @PostMapping("/status")
  public synchronized Map<String, Object> changeStatus(@RequestHeader("Business") String business,
      @RequestBody JsonNode update) {
    return changeStatus(business, update, false);
  }

  /** Moves to the status asked whatever the status is. */
  @PostMapping("/status/force")
  public synchronized Map<String, Object> changeStatusForced(@RequestHeader("Business") String business,
      @RequestBody JsonNode update) {
    return changeStatus(business, update, true);
  }

  @PostMapping("/unbilled")
  public synchronized Map<String, Object> consignmentsByIds(@RequestHeader("Business") String business,
      @RequestBody List<String> cnBookIds,
      @RequestParam(value = "includedeleted", defaultValue = "false") boolean includeDeleted) {
    return Json.ok(byIds(business, cnBookIds)
        .filter(record -> includeDeleted || !record.get("deleted").asBoolean())
        .map(record -> record.get("consignment")).collect(Collectors.toList()));
  }

  /** Consignments of the business matching every filter given, one page (numbered from 1). */
  @PostMapping("/consignments/unbilled")
  public synchronized Map<String, Object> consignmentsByFilter(@RequestHeader("Business") String business,
      @RequestParam(value = "page", defaultValue = "1") int page,
      @RequestParam(value = "size", defaultValue = "20") int size, @RequestBody JsonNode filter) {
    List<JsonNode> matches = records(business)
        .filter(record -> !record.get("deleted").asBoolean()
            && Json.matches(record.get("status"), Json.texts(filter.path("statuses")))
            && (filter.path("podAvailable").isNull() || filter.path("podAvailable").isMissingNode()
                || filter.get("podAvailable").asBoolean() == record.get("podAvailable").asBoolean()))
        .map(record -> record.get("consignment"))
        .filter(consignment -> Json.matches(consignment.get("clientCode"),
                Json.texts(filter.path("clientCodes")))
            && consignment.get("bookingTimestamp").asLong() >= filter.path("createdFrom").asLong(Long.MIN_VALUE)
            && consignment.get("bookingTimestamp").asLong() <= filter.path("createdTo").asLong(Long.MAX_VALUE))
        .collect(Collectors.toList());
    return Json.page(matches, page, size);
  }

  @GetMapping
  public synchronized Map<String, Object> consignmentBooks(@RequestHeader("Business") String business,
      @RequestParam("cnbookids") List<String> cnBookIds) {
    return Json.ok(byIds(business, cnBookIds).map(record -> record.get("book")).collect(Collectors.toList()));
  }

  @GetMapping("/changelogs")
  public Map<String, Object> changeLogs(@RequestParam("changelogids") List<Long> changeLogIds) {
    return Json.ok(StreamSupport.stream(data.get("changeLogs").spliterator(), false)
        .filter(changeLog -> changeLogIds.contains(changeLog.get("id").asLong())).collect(Collectors.toList()));
  }

  /** The PODs of those of the consignments that have one. */
  @PostMapping("/pod")
  public synchronized Map<String, Object> pods(@RequestHeader("Business") String business,
      @RequestBody List<String> cnBookIds) {
    return Json.ok(byIds(business, cnBookIds).filter(record -> record.get("podAvailable").asBoolean())
        .map(record -> Json.MAPPER.createObjectNode()
            .put("cnBookId", record.get("consignment").get("cnBookId").asText())
            .put("cnote", record.get("book").get("cnote").asText())
            .setAll((ObjectNode) record.get("pod")))
        .collect(Collectors.toList()));
  }

  @GetMapping("/annexures/{code}/header-row")
  public Map<String, Object> headerRow(@PathVariable("code") String code) {
    JsonNode annexure = data.get("annexures").get(code);
    return annexure == null ? Json.error(404, "No annexure " + code) : Json.ok(Json.headerRow(annexure));
  }

  @PostMapping("/annexures/data-row")
  public synchronized Map<String, Object> dataRow(@RequestHeader("Business") String business,
      @RequestBody JsonNode request) {
    Map<Long, String> rows = dataRows(business, List.of(request));
    return rows.isEmpty() ? Json.error(404, "No annexure or consignment for " + request)
        : Json.ok(rows.values().iterator().next());
  }

  /** Rows keyed by consignment book id. */
  @PostMapping("/annexures/data-row/bulk")
  public synchronized Map<String, Object> dataRowsBulk(@RequestHeader("Business") String business,
      @RequestBody List<JsonNode> requests) {
    Map<Long, String> rows = dataRows(business, requests);
    return rows.size() < requests.size() ? Json.error(404, "No annexure or consignment for some of " + requests)
        : Json.ok(rows);
  }

  /** Re-points the client's unbilled consignments at the address its GST applicability names. */
  @PostMapping("/client/{clientcode}/address/reset")
  public synchronized Map<String, Object> resetAddresses(@RequestHeader("Business") String business,
      @PathVariable("clientcode") String clientCode, @RequestParam("signature") String signature,
      @RequestBody JsonNode applicability) {
    if (signature.trim().isEmpty()) {
      return Json.error(401, "Signature missing");
    }
    cms.resetAddresses(clientCode, applicability, records(business)
        .filter(record -> record.get("status").asText().equals("UNBILLED")
            && record.get("consignment").get("clientCode").asText().equals(clientCode))
        .map(record -> (ObjectNode) record.get("consignment")));
    return Json.ok(true);
  }

  private Map<String, Object> changeStatus(String business, JsonNode update, boolean forced) {
    List<String> cnBookIds = Json.texts(update.get("cnBookIds"));
    String status = update.get("status").asText();
    List<ObjectNode> records = byIds(business, cnBookIds).collect(Collectors.toList());
    if (records.size() != cnBookIds.stream().distinct().count()) {
      return Json.error(404, "Unknown consignment books among " + cnBookIds);
    }
    String from = status.equals("BILLING_IN_PROGRESS") ? "UNBILLED" : status.equals("BILLED") ? "BILLING_IN_PROGRESS" : null;
    if (!forced && from != null && records.stream().anyMatch(record -> !record.get("status").asText().equals(from))) {
      return Json.error(400, "Only consignment books in " + from + " can move to " + status);
    }
    records.forEach(record -> record.put("status", status));
    if (status.equals("BILLED")) {
      StreamSupport.stream(data.get("changeLogs").spliterator(), false)
          .filter(changeLog -> cnBookIds.contains(changeLog.get("cnBookId").asText()))
          .forEach(changeLog -> events.send(changeLogTopic, changeLog.get("cnBookId").asText(), changeLog));
    }
    return Json.ok(true);
  }

  private Map<Long, String> dataRows(String business, List<JsonNode> requests) {
    Map<Long, String> rows = new LinkedHashMap<>();
    for (JsonNode request : requests) {
      JsonNode annexure = data.get("annexures").get(request.path("annexureCode").asText());
      Optional<ObjectNode> record = byIds(business, List.of(request.path("cnBookId").asText())).findFirst();
      if (annexure != null && record.isPresent()) {
        ObjectNode fields = record.get().deepCopy();
        fields.set("invoicing", request.path("invoicingFieldsInAnnexure"));
        rows.put(request.get("cnBookId").asLong(), Json.dataRow(annexure, fields));
      }
    }
    return rows;
  }

  private Stream<ObjectNode> records(String business) {
    return StreamSupport.stream(data.get("consignments").spliterator(), false)
        .map(record -> (ObjectNode) record)
        .filter(record -> record.get("serviceType").asText().equals(business));
  }

  private Stream<ObjectNode> byIds(String business, Collection<String> cnBookIds) {
    return records(business).filter(record -> cnBookIds.contains(record.get("consignment").get("cnBookId").asText()));
  }
}
