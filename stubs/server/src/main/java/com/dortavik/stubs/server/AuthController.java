// Stand-in for the sign-in service's token check (the OAuth2 check_token endpoint that Spring's
// RemoteTokenServices calls): the tokens and their users come from data/tokens.json.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/auth")
public class AuthController {

  private final JsonNode tokens = Json.read("tokens.json");

  @Value("${stubs.auth.client-id}")
  private String clientId;

  @Value("${stubs.auth.client-secret}")
  private String clientSecret;

  /** Answers what DefaultAccessTokenConverter reads, plus the user's e-mail, names and mobile. */
  @PostMapping("/oauth/check_token")
  public ResponseEntity<Object> checkToken(@RequestParam("token") String token,
      @RequestHeader(value = "Authorization", required = false) String authorization) {
    String credentials = Base64.getEncoder()
        .encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));
    if (!("Basic " + credentials).equals(authorization)) {
      return ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(Collections.singletonMap("error", "unauthorized"));
    }
    if (!tokens.has(token)) {
      return ResponseEntity.badRequest().body(Collections.singletonMap("error", "invalid_token"));
    }
    ObjectNode answer = tokens.get(token).deepCopy();
    answer.put("active", true);
    answer.put("client_id", clientId);
    // Scopes are fixed here; Spring's check_token endpoint answers the scopes granted to that
    // token.
    answer.putArray("scope").add("read").add("write");
    // Always one hour past this call, so a listed token never expires, unlike Spring's endpoint,
    // which answers the token's own expiry and rejects expired tokens.
    answer.put("exp", TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + 3600);
    return ResponseEntity.ok(answer);
  }
}
