/*
 * Holds the authorization header name and its parameter location; the private constructor throws,
 * so even reflection cannot create an instance.
 */
package com.dortavik.invoicing.constants;

public final class HTTPHeaderConstants {
  public static final String AUTHORIZATION_KEY_HEADER_NAME = "Authorization";
  public static final String AUTHORIZATION_KEY_PARAMETER_TYPE = "header";

  private HTTPHeaderConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
