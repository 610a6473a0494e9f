// Stand-in for the meta-store service: cities, states and the GST details for a pair of states
// (Dortavik's GSTIN and address in its state; IGST between states, CGST and SGST within one), from
// data/meta.json.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/meta")
public class MetaController {

  private final JsonNode data = Json.read("meta.json");

  @GetMapping("/cities")
  public Map<String, Object> cities(@RequestParam(name = "name", required = false) String name) {
    List<JsonNode> cities = StreamSupport.stream(data.get("cities").spliterator(), false)
        .filter(city -> name == null || name.equalsIgnoreCase(city.get("name").asText()))
        .collect(Collectors.toList());
    return Json.ok(cities);
  }

  /** States keyed by ISO code, or by code. */
  @GetMapping("/states/map")
  public Map<String, Object> states(@RequestParam(value = "useiso", required = false) boolean useIso) {
    Map<String, JsonNode> states = new LinkedHashMap<>();
    data.get("states").forEach(state -> states.put(state.get(useIso ? "isoCode" : "code").asText(), state));
    return Json.ok(states);
  }

  /** The states are given by name. */
  @GetMapping("/states/gst")
  public Map<String, Object> gstDetails(@RequestParam("dortavikState") String dortavikState,
      @RequestParam("clientState") String clientState) {
    JsonNode dortavik = data.get("dortavik").get(dortavikState);
    boolean clientStateKnown = StreamSupport.stream(data.get("states").spliterator(), false)
        .anyMatch(state -> clientState.equals(state.get("name").asText()));
    if (dortavik == null || !clientStateKnown) {
      return Json.error(404, "No GST details for " + dortavikState + " and " + clientState);
    }
    JsonNode rates = data.get("rates");
    ObjectNode details = Json.MAPPER.createObjectNode()
        .put("gstin", dortavik.get("gstin").asText())
        .put("address", dortavik.get("address").asText());
    if (dortavikState.equals(clientState)) {
      details.set("cgst", rates.get("cgst"));
      details.set("sgst", rates.get("sgst"));
    } else {
      details.set("igst", rates.get("igst"));
    }
    return Json.ok(details);
  }
}
