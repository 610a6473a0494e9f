// Stand-in for the client-management service (CMS): clients, their addresses (found by hash),
// contracts and ERP locations, from data/cms.json.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/cms")
public class CmsController {

  private final JsonNode data = Json.read("cms.json");

  @GetMapping("/master/clients/{code}")
  public Map<String, Object> client(@PathVariable("code") String code) {
    return findClient(code).<Map<String, Object>>map(Json::ok)
        .orElseGet(() -> Json.error(404, "No client with code " + code));
  }

  @GetMapping("/master/clients/address/{addresshash}")
  public Map<String, Object> address(@PathVariable("addresshash") String hash) {
    return addresses().filter(address -> hash.equals(address.path("hash").asText())).findFirst()
        .<Map<String, Object>>map(Json::ok).orElseGet(() -> Json.error(404, "No address with hash " + hash));
  }

  @GetMapping("/master/clientcontracts/client/{clientcode}/latestactive")
  public Map<String, Object> latestActiveContract(@PathVariable("clientcode") String clientCode,
      @RequestParam("servicetype") String serviceType) {
    return StreamSupport.stream(data.get("contracts").spliterator(), false)
        .filter(contract -> contract.get("active").asBoolean()
            && clientCode.equals(contract.get("clientCode").asText())
            && serviceType.equals(contract.get("serviceType").asText()))
        .max(Comparator.comparingLong(contract -> contract.get("startDate").asLong()))
        .<Map<String, Object>>map(contract -> Json.ok(Json.MAPPER.createObjectNode()
            .put("creditPeriod", contract.get("creditPeriod").asInt())
            .set("clientDTO", findClient(clientCode).orElse(null))))
        .orElseGet(() -> Json.error(404, "No active " + serviceType + " contract for client " + clientCode));
  }

  @GetMapping("/master/clients/erp/location")
  public Map<String, Object> erpLocation(@RequestParam("code") String code) {
    JsonNode location = data.get("erpLocations").get(code);
    return location == null ? Json.error(404, "No ERP location for client " + code) : Json.ok(location.asText());
  }

  /** The hash of the client's address in the given state (ISO code), if it has one there. */
  Optional<String> addressHash(String clientCode, String stateIsoCode) {
    return findClient(clientCode)
        .flatMap(client -> StreamSupport.stream(client.get("addresses").spliterator(), false)
            .filter(address -> address.get("state").asText().equals(stateIsoCode)).findFirst())
        .map(address -> address.get("hash").asText());
  }

  /**
   * Points each given unbilled trip or consignment at the client's address in the state its GST
   * applicability names (FIXED: the given state, ORIGIN: its from-state, DESTINATION: its to-state);
   * one with no address there, or another applicability, keeps its address.
   */
  void resetAddresses(String clientCode, JsonNode applicability, Stream<ObjectNode> unbilled) {
    String kind = applicability.path("gstApplicability").asText();
    unbilled.forEach(component -> {
      String state = kind.equals("FIXED") ? applicability.path("state").asText()
          : kind.equals("ORIGIN") ? component.get("fromStateCode").asText()
          : kind.equals("DESTINATION") ? component.get("toStateCode").asText() : null;
      addressHash(clientCode, state).ifPresent(hash -> component.put("clientAddressHash", hash));
    });
  }

  private Optional<JsonNode> findClient(String code) {
    return StreamSupport.stream(data.get("clients").spliterator(), false)
        .filter(client -> code.equals(client.get("code").asText())).findFirst();
  }

  private Stream<JsonNode> addresses() {
    return StreamSupport.stream(data.get("clients").spliterator(), false)
        .flatMap(client -> StreamSupport.stream(client.get("addresses").spliterator(), false));
  }
}
