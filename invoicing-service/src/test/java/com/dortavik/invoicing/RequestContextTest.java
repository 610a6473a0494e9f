/*
 * Each test sends one request to check one part of request handling: a signed-in user with a known
 * Business gets the enum map, a missing or unknown Business gets 400, an unknown token gets 401, a
 * user lacking the role gets 500, and a ZOOM_CORPORATE viewer can call the note email endpoint.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/** The enum lookup, the sign-in check, the Business header and the role check. */
class RequestContextTest extends ServiceTest {

  @Test
  void enumMapAnswersForASignedInUserWithABusiness() {
    ResponseEntity<JsonNode> answer = call(HttpMethod.GET, "/invoice/enum", null, "PRIME");
    assertEquals(200, answer.getStatusCodeValue());
    assertEquals("Credit Note", answer.getBody().get("response").get("CREDIT").asText());
  }

  @Test
  void missingOrUnknownBusinessIsABadRequest() {
    // Passing null sends no Business value, and an unknown name fails the same way.
    assertEquals(400, call(HttpMethod.GET, "/invoice/enum", null, null).getStatusCodeValue());
    assertEquals(400, call(HttpMethod.GET, "/invoice/enum", null, "NOT_A_BUSINESS").getStatusCodeValue());
  }

  @Test
  void unknownTokenIsUnauthorised() {
    // This overload takes the token explicitly; the other calls use the default token.
    assertEquals(401, call(HttpMethod.GET, "/invoice/enum", null, "forged-token", "PRIME").getStatusCodeValue());
  }

  @Test
  void userWithoutTheRoleIsRefused() {
    // The viewer token lacks the right to change note status, so the refusal surfaces through the
    // generic handler.
    ResponseEntity<JsonNode> answer = call(HttpMethod.PUT, "/note/status",
        "{\"invoiceNumbers\":[\"CPCNKA18190000001\"],\"toStatus\":\"APPROVED\"}", "viewer-token", "PRIME");
    // InvoicingExceptionHandler reports every exception but InvoicingException as a generic 500.
    assertEquals(500, answer.getStatusCodeValue());
    assertTrue(answer.getBody().get("errorMessage").asText().contains("Something went wrong"));
  }

  @Test
  void zoomViewerWithNoFirstNameMailsNotes() {
    // An empty number list is enough to show the request passes the context checks. The response
    // is then an object with no entries.
    ResponseEntity<JsonNode> answer = call(HttpMethod.POST, "/note/email", "{\"invoiceNumbers\":[]}", "zoom-viewer-token",
        "ZOOM_CORPORATE");
    assertEquals(200, answer.getStatusCodeValue());
    assertTrue(answer.getBody().get("response").isObject());
  }
}
