// Stand-in for the client-management library's ResponseStatus: error codes for failed requests.
package com.dortavik.cms.constants;

public enum ResponseStatus {
  BAD_REQUEST(400),
  INTERNAL_ERROR(500);

  private int errorCode;

  ResponseStatus(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
