// Stand-in for the finance library's ResponseStatus: error code and message of a failed request.
package com.dortavik.finance.enums;

public enum ResponseStatus {
  BAD_REQUEST(400, "Bad request"),
  INTERNAL_ERROR(500, "Internal error");

  private Integer errorCode;
  private String errorMessage;

  ResponseStatus(Integer errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public Integer getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
