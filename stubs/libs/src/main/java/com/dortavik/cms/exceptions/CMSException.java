// Stand-in for the client-management library's CMSException: an unchecked error with an optional code.
package com.dortavik.cms.exceptions;

import lombok.Getter;

@Getter
public class CMSException extends RuntimeException {

  private Integer errorCode;

  public CMSException(String message) {
    super(message);
  }

  public CMSException(int errorCode, String message) {
    super(message);
    this.errorCode = errorCode;
  }
}
