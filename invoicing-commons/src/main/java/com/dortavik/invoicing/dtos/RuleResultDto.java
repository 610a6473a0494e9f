/*
 * Mutable data holder for one rule result, with string fields plus two boolean flags and a
 * group-by key/value pair.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok generates getters, setters, a builder and both constructors; the all-args constructor
 * takes the fields in declaration order.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RuleResultDto {
  private String id;
  private String gstApplicability;
  private String state;
  private String addressHash;
  private String ruleCode;
  /**
   * Primitive flags default to false when left unset through the builder or the no-arg
   * constructor.
   */
  private boolean segregateInvoice;
  private boolean groupInvoice;
  private String invoiceGroupBy;
  private String invoiceGroupByValue;
}
