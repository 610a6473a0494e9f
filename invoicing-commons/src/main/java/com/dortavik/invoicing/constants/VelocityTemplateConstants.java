/*
 * Holds the Velocity template variable names for an OTP and an e-POD identifier; the class cannot
 * be instantiated.
 */
package com.dortavik.invoicing.constants;

public final class VelocityTemplateConstants {
  public static final String OTP_CODE = "OTP";
  public static final String OTP_E_POD_IDENTIFIER = "E_POD_IDENTIFIER";

  private VelocityTemplateConstants() {
    throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
  }
}
