/*
 * Endpoints under /rule read rule metadata for a business, read a client's rules, and upsert a
 * list of rules for a client. Every handler reads the Business header as a ServiceType. It passes
 * that value, together with the client code from the path where there is one, straight to the rule
 * service.
 */
package com.dortavik.invoicing.controller;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.dtos.rule.ClientRuleDto;
import com.dortavik.invoicing.dtos.rule.RuleMetaDataDto;
import com.dortavik.invoicing.service.RuleService;

import io.swagger.annotations.ApiImplicitParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/rule")
public class RuleController {

  private static final String AUTHORIZATION_KEY = "Authorization";

  @Autowired
  private RuleService ruleService;

  /**
   * Spring converts the Business header to the ServiceType enum by constant name. A value that
   * matches no constant is rejected before the method runs.
   */
  @RequestMapping(value = "/metadata", method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<RuleMetaDataDto> getMetaData(@RequestHeader(name = "Business") ServiceType serviceType) {
    return new Response<>(ruleService.getRuleMetaData(serviceType));
  }

  /**
   * The lower-case clientcode path variable is bound by that name. The service takes the client
   * code first and the service type second.
   */
  @RequestMapping(value = "/{clientcode}", method = RequestMethod.GET)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
          required = true, dataType = "string", paramType = "header")
  public Response<List<ClientRuleDto>> getClientRules(@RequestHeader(name = "Business") ServiceType serviceType
          , @PathVariable("clientcode") String clientCode) {

    return new Response<>(ruleService.getRulesForClient(clientCode, serviceType));
  }

  /**
   * Returns void, so success yields an empty body. The service takes the rule list first, then the
   * client code, then the service type, which differs from this method's parameter order; keep
   * that order in mind when changing either signature.
   */
  @RequestMapping(value = "/{clientcode}", method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
          required = true, dataType = "string", paramType = "header")
  public void upsert(@RequestHeader(name = "Business") ServiceType serviceType
          , @PathVariable("clientcode") String clientCode,
                                          @RequestBody List<ClientRuleDto> clientRuleDtos) {

    ruleService.upsert(clientRuleDtos, clientCode, serviceType);
  }

}
