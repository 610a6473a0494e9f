/*
 * Maps each financial-year constant to its four-character year code, which getYear returns.
 */
package com.dortavik.invoicing.constants;

public enum FinancialYear {
  SEVENTEEN_EIGHTEEN("1718"),
  EIGHTEEN_NINETEEN("1819");
  private String year;

  FinancialYear(String year){
    this.year = year;
  }

  public String getYear() {
    return year;
  }
}
