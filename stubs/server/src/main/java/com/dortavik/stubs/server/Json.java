// Stand-in helpers shared by the peer-service stand-ins: reading the data files, and the reply
// shapes of the finance library (Response, PaginatedResponse) that the peer services answer in.
package com.dortavik.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.LongNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

final class Json {

  static final ObjectMapper MAPPER = new ObjectMapper();

  /** A text value "now-Nd" in a data file stands for the time N days before the process started. */
  private static final Pattern DAYS_AGO = Pattern.compile("now-(\\d+)d");

  private static final long STARTED = System.currentTimeMillis();

  private Json() {
  }

  static JsonNode read(String name) {
    return read(new ClassPathResource("data/" + name));
  }

  static JsonNode read(Resource resource) {
    try (InputStream in = resource.getInputStream()) {
      return withTimes(MAPPER.readTree(in));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static JsonNode withTimes(JsonNode node) {
    if (node.isObject()) {
      node.fields().forEachRemaining(field -> field.setValue(withTimes(field.getValue())));
    }
    for (int i = 0; node.isArray() && i < node.size(); i++) {
      ((ArrayNode) node).set(i, withTimes(node.get(i)));
    }
    Matcher daysAgo = DAYS_AGO.matcher(node.asText());
    if (node.isTextual() && daysAgo.matches()) {
      return LongNode.valueOf(STARTED - TimeUnit.DAYS.toMillis(Long.parseLong(daysAgo.group(1))));
    }
    return node;
  }

  /** The texts of an array node; null for anything else (a filter not given). */
  static List<String> texts(JsonNode node) {
    return node.isArray() ? StreamSupport.stream(node.spliterator(), false).map(JsonNode::asText)
        .collect(Collectors.toList()) : null;
  }

  /** True when no values are asked for, or when the node's text is one of them. */
  static boolean matches(JsonNode node, Collection<?> allowed) {
    return allowed == null || allowed.isEmpty()
        || allowed.stream().anyMatch(value -> String.valueOf(value).equals(node.asText()));
  }

  /** The header line of an annexure: its columns' headers, as CSV. */
  static String headerRow(JsonNode annexure) {
    return csv(annexure.get("columns"), column -> column.get("header").asText());
  }

  /** A data line of an annexure: the value at each column's field (a path with dots) of the record. */
  static String dataRow(JsonNode annexure, JsonNode record) {
    return csv(annexure.get("columns"), column -> {
      JsonNode value = record.at("/" + column.get("field").asText().replace('.', '/'));
      return value.isMissingNode() || value.isNull() ? "" : value.asText();
    });
  }

  private static String csv(JsonNode columns, Function<JsonNode, String> cell) {
    StringJoiner line = new StringJoiner(",", "", "\n");
    for (JsonNode column : columns) {
      String value = cell.apply(column);
      line.add(value.contains(",") || value.contains("\"") ? "\"" + value.replace("\"", "\"\"") + "\"" : value);
    }
    return line.toString();
  }

  static Map<String, Object> ok(Object response) {
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("response", response);
    reply.put("appErrorCode", null);
    reply.put("errorMessage", null);
    return reply;
  }

  static Map<String, Object> error(int code, String message) {
    Map<String, Object> reply = ok(null);
    reply.put("appErrorCode", code);
    reply.put("errorMessage", message);
    return reply;
  }

  /** One page (numbered from 1) of the matches, with their total count. */
  static Map<String, Object> page(List<?> matches, int page, int size) {
    Map<String, Object> reply = new LinkedHashMap<>();
    int from = Math.min(matches.size(), Math.max(0, (page - 1) * size));
    reply.put("content", matches.subList(from, Math.min(matches.size(), from + size)));
    reply.put("totalElements", matches.size());
    reply.put("pageNumber", page);
    reply.put("pageSize", size);
    return reply;
  }
}
