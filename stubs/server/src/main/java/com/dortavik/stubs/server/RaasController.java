// Stand-in for the invoicing service's RAAS endpoint that the RAAS client (invoicing-raas-client) calls: the invoice
// documents of known orders, for callers with a service key listed in data/raas.json.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/raas")
public class RaasController {

  private final JsonNode data = Json.read("raas.json");

  /** One document per known order code. */
  @PostMapping("/invoice-pdf/")
  public ResponseEntity<Map<String, Object>> invoicePdf(
      @RequestHeader(value = "Service-key", required = false) String serviceKey,
      @RequestBody List<String> orderCodes) {
    if (serviceKey == null || !Json.texts(data.get("serviceKeys")).contains(serviceKey)) {
      return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(Json.error(401, "Unknown service key"));
    }
    return ResponseEntity.ok(Json.ok(StreamSupport.stream(data.get("orders").spliterator(), false)
        .filter(order -> orderCodes.contains(order.get("orderCode").asText())).collect(Collectors.toList())));
  }
}
