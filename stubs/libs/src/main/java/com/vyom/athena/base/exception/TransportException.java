// Stand-in for the athena transport library's TransportException: a call to a registered service failed.
package com.vyom.athena.base.exception;

public class TransportException extends Exception {

  public TransportException(String message, Throwable cause) {
    super(message, cause);
  }
}
