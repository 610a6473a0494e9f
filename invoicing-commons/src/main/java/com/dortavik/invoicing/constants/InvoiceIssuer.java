/*
 * Maps the single issuer to its one-letter code, which getCode returns.
 */
package com.dortavik.invoicing.constants;

public enum InvoiceIssuer {
  DORTAVIK("C");
  private String code;

  InvoiceIssuer(String code){
    this.code = code;
  }

  public String getCode(){
    return code;
  }
}
