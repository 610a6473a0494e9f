/*
 * A checked exception that carries an application error code with its message, so callers must
 * catch or declare it.
 */
package com.dortavik.invoicing.exceptions;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class IRNGenerationException extends Exception {
  private Integer appErrorCode;
  private String appErrorMessage;

  public IRNGenerationException(Integer appErrorCode, String appErrorMessage) {
    // Handing the message to super makes getMessage return the same text.
    super(appErrorMessage);
    this.appErrorCode = appErrorCode;
    this.appErrorMessage = appErrorMessage;
  }
}
