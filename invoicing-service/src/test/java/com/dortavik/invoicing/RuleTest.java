/*
 * Writes a GST rule for client RULES01 over REST under business PRIME, reads it back, then applies
 * it through RuleService directly. Results are read by index, so the test relies on applyRules
 * returning one result per input, in input order.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.dtos.GstRuleApplicabilityDto;
import com.dortavik.invoicing.dtos.rule.RuleInputDto;
import com.dortavik.invoicing.service.RuleService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/** A client's GST rule written through the service, read back, and applied. */
class RuleTest extends ServiceTest {

  private static final String CLIENT = "RULES01";

  @Autowired
  private RuleService ruleService;

  @Test
  void ruleWrittenIsReadBackAndMatchesOnlyPresentFacts() {
    JsonNode subjects = call(HttpMethod.GET, "/rule/metadata", null, "PRIME").getBody().get("response").get("subjects");
    // The metadata's third subject must be originCity, so reordering the subjects list breaks this
    // check.
    assertEquals("originCity", subjects.get(2).get("code").asText());
    // One sub-rule, originCity contains ul, with the action gstApplicability FIXED and state
    // IN-KA.
    call(HttpMethod.POST, "/rule/" + CLIENT, "[{\"code\":\"R1\",\"subRules\":[{\"subject\":{\"code\":\"originCity\"},"
        + "\"operator\":{\"code\":\"contains\"},\"fieldValues\":[\"ul\"]}],\"action\":{\"actionDto\":{\"code\":"
        + "\"gstApplicability\"},\"actionValue\":{\"gstApplicability\":\"FIXED\",\"state\":\"IN-KA\"}},\"order\":1}]", "PRIME");
    JsonNode rule = call(HttpMethod.GET, "/rule/" + CLIENT, null, "PRIME").getBody().get("response").get(0);
    assertEquals("contains", rule.get("subRules").get(0).get("operator").get("code").asText());
    assertEquals("FIXED", rule.get("action").get("actionValue").get("gstApplicability").asText());

    RuleInputDto inCity = new RuleInputDto();
    inCity.setId("1");
    // Gulbarga contains ul, so this input matches R1 and should get state IN-KA.
    inCity.setOriginCity("Gulbarga");
    RuleInputDto noCity = new RuleInputDto();
    noCity.setId("2");
    // ServiceType.PRIME matches the Business header the rule was written under.
    List<GstRuleApplicabilityDto> results = ruleService.applyRules(Arrays.asList(inCity, noCity), CLIENT, ServiceType.PRIME);
    assertEquals("IN-KA", results.get(0).getState());
    assertEquals("R1", results.get(0).getRuleCode());
    assertNull(results.get(1).getRuleCode(), "a missing fact never matches (it is not the text \"null\")");
  }
}
