/*
 * An unchecked exception that carries an optional application error code beside its message, so it
 * needs no throws clauses.
 */
package com.dortavik.invoicing.exceptions;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class InvoicingException extends RuntimeException {
  private Integer appErrorCode;
  private String appErrorMessage;

  public InvoicingException(Integer appErrorCode, String appErrorMessage) {
    super(appErrorMessage);
    this.appErrorCode = appErrorCode;
    this.appErrorMessage = appErrorMessage;
  }

  /**
   * appErrorCode stays null with this constructor.
   */
  public InvoicingException(String appErrorMessage) {
    super(appErrorMessage);
    this.appErrorMessage = appErrorMessage;
  }

  public InvoicingException(String message, Throwable cause) {
    super(message, cause);
    // The message is stored again so getAppErrorMessage and getMessage agree.
    this.appErrorMessage = message;
  }
}
