/*
 * Pairs a client code and service type with separate rule metadata for billing and for mailing.
 */
package com.dortavik.invoicing.dtos.rule;

import com.dortavik.cms.constants.ServiceType;

import lombok.Data;

@Data
public class RuleMetaDataWrapper {

  private String clientCode;
  private ServiceType serviceType;
  private RuleMetaDataDto billingMetadata;
  private RuleMetaDataDto mailingMetadata;
}
