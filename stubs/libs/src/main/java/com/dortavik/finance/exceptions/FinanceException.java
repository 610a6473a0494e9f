// Stand-in for the finance library's FinanceException: an unchecked error.
package com.dortavik.finance.exceptions;

public class FinanceException extends RuntimeException {

  public FinanceException(String message) {
    super(message);
  }
}
