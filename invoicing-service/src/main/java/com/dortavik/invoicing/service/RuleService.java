/*
 * Per-client rule handling, scoped by service type: it reads rule metadata, reads and upserts a
 * client's rules, and applies those rules to a list of inputs to get GST applicability results.
 */
package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.dtos.GstRuleApplicabilityDto;
import com.dortavik.invoicing.dtos.rule.ClientRuleDto;
import com.dortavik.invoicing.dtos.rule.RuleInputDto;
import com.dortavik.invoicing.dtos.rule.RuleMetaDataDto;

import java.util.List;

public interface RuleService {

    RuleMetaDataDto getRuleMetaData(ServiceType serviceType);

    List<ClientRuleDto> getRulesForClient(String clientCode, ServiceType serviceType);

    void upsert(
            List<ClientRuleDto> clientRules,
            String clientCode,
            ServiceType serviceType);

    List<GstRuleApplicabilityDto> applyRules(
            List<RuleInputDto> ruleInputList, String clientCode, ServiceType serviceType);

}
