/*
 * Bundles one client code and service type with two separate rule lists, one for billing addresses
 * and one for mailing addresses. Lombok generates accessors, equality and hashing over all four
 * fields.
 */
package com.dortavik.invoicing.dtos.rule;

import com.google.common.collect.Lists;
import com.dortavik.cms.constants.ServiceType;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class ClientRuleWrapperDto {

  private String clientCode;
  private ServiceType serviceType;
  private List<ClientRuleDto> billingAddressRules;
  private List<ClientRuleDto> mailingAddressRules;

  public ClientRuleWrapperDto(String clientCode, ServiceType serviceType) {
    this.clientCode = clientCode;
    this.serviceType = serviceType;
    // Both lists start empty rather than null, so rules can be added right after construction.
    billingAddressRules = Lists.newArrayList();
    mailingAddressRules = Lists.newArrayList();
  }
}
