/*
 * An unchecked exception with the four usual RuntimeException constructor forms and no extra
 * state.
 */
package com.dortavik.invoicing.exceptions;

public class SessionUserException extends RuntimeException {
  public SessionUserException() {
  }

  public SessionUserException(String message, Throwable cause) {
    super(message, cause);
  }

  public SessionUserException(String message) {
    super(message);
  }

  public SessionUserException(Throwable cause) {
    super(cause);
  }
}
