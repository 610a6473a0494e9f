// Stand-in for the athena transport library's Protocol: the body formats a request can use (the value is its content type).
package com.vyom.athena.base.common;

public final class Protocol {

  public static final String PROTOCOL_JSON = "application/json";
}
