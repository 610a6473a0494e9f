// Stand-in for the athena transport library's TransportService: an HTTP client for services registered by their initials.
// Callers pass the full URL; a call names the initials it was registered under and fails when they are unknown.
package com.vyom.athena.base.service;

import com.vyom.athena.base.exception.TransportException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class TransportService {

  private final RestTemplate restTemplate = new RestTemplate();

  private final Map<String, String> baseUrls = new ConcurrentHashMap<>();

  public void registerService(String baseUrl, String initials) {
    baseUrls.put(initials, baseUrl);
  }

  /**
   * POSTs the body in the protocol's content type, with the query parameters and headers, and
   * reads the answer as T.
   */
  public <T> T executePostGeneric(String url, Object body, Map<?, ?> query,
      Map<String, String> headers, ParameterizedTypeReference<T> responseType, String protocol,
      String initials) throws TransportException {
    if (!baseUrls.containsKey(initials)) {
      throw new TransportException("No service registered as " + initials, null);
    }
    try {
      UriComponentsBuilder uri = UriComponentsBuilder.fromHttpUrl(url);
      query.forEach((name, value) -> uri.queryParam(String.valueOf(name), value));
      HttpHeaders httpHeaders = new HttpHeaders();
      headers.forEach(httpHeaders::add);
      httpHeaders.setContentType(MediaType.parseMediaType(protocol));
      return restTemplate.exchange(uri.build().encode().toUri(), HttpMethod.POST,
          new HttpEntity<>(body, httpHeaders), responseType).getBody();
    } catch (RestClientException | IllegalArgumentException e) {
      throw new TransportException("POST " + url + " failed: " + e.getMessage(), e);
    }
  }
}
