package com.dortavik.invoicing.client.utils;

import java.util.HashMap;
import java.util.Map;

public class HeaderUtils {

  /**
   * Builds the authentication headers for service requests.
   *
   * @param authKey service key sent with the request
   * @return headers
   */
  public static Map<String, String> getAuthenticationHeaders(final String authKey) {

    final Map<String, String> authHeaders = new HashMap<>();
    // The key goes in as given, so a null key is sent as a null header value.
    authHeaders.put("Service-key", authKey);
    authHeaders.put("Accept", "application/json;charset=UTF-8");
    // Every request built here is tagged with this fixed business value.
    authHeaders.put("Business", "RAAS_DEMAND");
    return authHeaders;
  }
}
