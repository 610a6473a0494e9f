// Stand-in for the finance library's StringUtils: null-safe string checks.
package com.dortavik.finance.utils;

public final class StringUtils {

  private StringUtils() {
  }

  public static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  public static boolean isNotBlank(String s) {
    return !isBlank(s);
  }

  public static boolean isNotEmpty(String s) {
    return s != null && !s.isEmpty();
  }
}
