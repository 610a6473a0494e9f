/*
 * Checked exception for one-time password errors, with the same constructors as the state
 * exception.
 */
package com.dortavik.invoicing.exceptions;

public class OneTimePasswordException extends Exception {

  private static final long serialVersionUID = 1L;

  public OneTimePasswordException() {
  }

  public OneTimePasswordException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public OneTimePasswordException(final String message) {
    super(message);
  }

  /**
   * Only calls with arguments after the message reach String.format; a call with a String and a
   * Throwable binds to the cause constructor.
   */
  public OneTimePasswordException(final String message, final Object... variables) {
    super(String.format(message, variables));
  }

  public OneTimePasswordException(final Throwable cause) {
    super(cause);
  }
}
