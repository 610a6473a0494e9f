/*
 * Serves rule-builder metadata and per-client rules from Mongo and evaluates a client's GST
 * applicability rules. Active operators, subjects and actions are each loaded into maps keyed by
 * code; subjects pick up their operators from the operator map, and the metadata and client rules
 * resolve their codes through these maps. upsert goes the other way, turning DTOs back into stored
 * rules keyed by code. applyRules runs only the rules whose action is gstApplicability through an
 * InvoicingRuleBook, once per input, and parses each JSON result into a GstRuleApplicabilityDto.
 */
package com.dortavik.invoicing.service.impl;

import com.deliveredtechnologies.rulebook.FactMap;
import com.deliveredtechnologies.rulebook.TypeConvertibleFactMap;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.dtos.GstRuleApplicabilityDto;
import com.dortavik.invoicing.dtos.rule.ClientRuleDto;
import com.dortavik.invoicing.dtos.rule.RuleActionDto;
import com.dortavik.invoicing.dtos.rule.RuleInputDto;
import com.dortavik.invoicing.dtos.rule.RuleMetaDataDto;
import com.dortavik.invoicing.dtos.rule.RuleOperatorDto;
import com.dortavik.invoicing.dtos.rule.RuleSubjectDto;
import com.dortavik.invoicing.entity.mongo.rulebook.ClientRules;
import com.dortavik.invoicing.entity.mongo.rulebook.RuleActions;
import com.dortavik.invoicing.entity.mongo.rulebook.RuleMetaData;
import com.dortavik.invoicing.entity.mongo.rulebook.RuleOperators;
import com.dortavik.invoicing.entity.mongo.rulebook.RuleSubjects;
import com.dortavik.invoicing.enums.ClientRuleType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mongo.ClientRulesRepository;
import com.dortavik.invoicing.repository.mongo.RuleActionsRepository;
import com.dortavik.invoicing.repository.mongo.RuleMetaDataRepository;
import com.dortavik.invoicing.repository.mongo.RuleOperatorsRepository;
import com.dortavik.invoicing.repository.mongo.RuleSubjectsRepository;
import com.dortavik.invoicing.service.RuleService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RuleServiceImpl implements RuleService {

  /**
   * applyRules keeps only rules whose actionId equals this string exactly.
   */
  private static final String ACTION_GST_APPLICABILITY = "gstApplicability";
  /**
   * Shared by all calls; it only converts each RuleInputDto into a property map.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  @Autowired
  private RuleMetaDataRepository ruleMetaDataRepository;

  @Autowired
  private RuleSubjectsRepository ruleSubjectsRepository;

  @Autowired
  private RuleOperatorsRepository ruleOperatorsRepository;

  @Autowired
  private RuleActionsRepository ruleActionsRepository;

  @Autowired
  private ClientRulesRepository clientRulesRepository;

  /**
   * Collectors.toMap throws IllegalStateException if two active operators share a code.
   */
  private Map<String, RuleOperatorDto> getOperators() {
    return ruleOperatorsRepository.findByIsActiveIsTrue().stream().collect(Collectors.toMap(RuleOperators::getCode,
        operator -> new RuleOperatorDto(operator.getCode(), operator.getDisplayName(), operator.getDataType())));
  }

  /**
   * Each subject carries its active operators; the subject type is not stored, so it stays null.
   */
  private Map<String, RuleSubjectDto> getSubjects(Map<String, RuleOperatorDto> operators) {
    // An operator reference whose code is not among the active operators is dropped, so a subject
    // can end up with fewer operators, or none. Duplicate subject codes make toMap throw.
    return ruleSubjectsRepository.findByIsActiveIsTrue().stream().collect(Collectors.toMap(RuleSubjects::getCode,
        subject -> RuleSubjectDto.builder().code(subject.getCode()).displayName(subject.getName())
            .operators(subject.getOperators().stream().map(operator -> operators.get(operator.getCode()))
                .filter(Objects::nonNull).collect(Collectors.toList())).build()));
  }

  /**
   * Keyed by action code; duplicate active codes make toMap throw.
   */
  private Map<String, RuleActionDto> getActions() {
    return ruleActionsRepository.findByIsActiveIsTrue().stream().collect(Collectors.toMap(RuleActions::getCode,
        action -> new RuleActionDto(action.getCode(), action.getName(), action.getValueType(), action.getValues())));
  }

  @Override
  public RuleMetaDataDto getRuleMetaData(ServiceType serviceType) {
    RuleMetaData ruleMetaData = ruleMetaDataRepository.findByServiceTypeAndIsActiveIsTrue(serviceType);
    // A service type with no active metadata is an error rather than an empty result.
    if (ruleMetaData == null) {
      throw new InvoicingException("No rule metadata found for service type: " + serviceType);
    }
    // Operators must be loaded first, because each subject resolves its operators from that map.
    Map<String, RuleSubjectDto> subjects = getSubjects(getOperators());
    Map<String, RuleActionDto> actions = getActions();
    // The metadata holds codes; each is looked up, and inactive or unknown ones are dropped while
    // the stored order is kept. For example, subjects [A, B, C] with B inactive give [A, C].
    return RuleMetaDataDto.builder().serviceType(serviceType)
        .subjects(ruleMetaData.getSubjects().stream().map(subjects::get).filter(Objects::nonNull).collect(Collectors.toList()))
        .actions(ruleMetaData.getActions().stream().map(actions::get).filter(Objects::nonNull).collect(Collectors.toList()))
        .build();
  }

  @Override
  public List<ClientRuleDto> getRulesForClient(String clientCode, ServiceType serviceType) {
    // Unlike getRuleMetaData, nothing is filtered here. A sub-rule or action whose code is not
    // active gets a null subject, operator or action in its DTO.
    Map<String, RuleOperatorDto> operators = getOperators();
    Map<String, RuleSubjectDto> subjects = getSubjects(operators);
    Map<String, RuleActionDto> actions = getActions();
    // The three maps are built once per call and shared by every rule of the client.
    return clientRulesRepository.findByClientAndServiceTypeAndIsActiveIsTrue(clientCode, serviceType).stream()
        .map(rule -> ClientRuleDto.builder().code(rule.getCode()).clientCode(rule.getClient())
            .serviceType(rule.getServiceType()).ruleType(ClientRuleType.getRuleTypeForAction(rule.getActionId()))
            .subRules(rule.getSubRules().stream().map(subRule -> new ClientRuleDto.SubRuleDto(subjects.get(subRule.getSubjectId()),
                operators.get(subRule.getOperatorId()), subRule.getFieldValues())).collect(Collectors.toList()))
            .action(new ClientRuleDto.ActionDto(actions.get(rule.getActionId()), rule.getActionValue()))
            .order(rule.getOrder()).build())
        .collect(Collectors.toList());
  }

  /**
   * A rule whose code matches an active rule of the client replaces it; any other rule is added.
   */
  @Override
  public void upsert(List<ClientRuleDto> clientRules, String clientCode, ServiceType serviceType) {
    // Only active rules that have a code take part. Duplicate codes among them make toMap throw.
    // Active rules left out of clientRules are not touched and stay active.
    Map<String, String> codeToId = clientRulesRepository.findByClientAndServiceTypeAndIsActiveIsTrue(clientCode, serviceType)
        .stream().filter(rule -> rule.getCode() != null).collect(Collectors.toMap(ClientRules::getCode, ClientRules::getId));
    // A DTO with no code, or with a code not in codeToId, gets a null id and is saved as a new
    // document. A matching code reuses the stored id, so that document is overwritten. Each
    // sub-rule must carry a subject and an operator, and each rule an action with its ActionDto,
    // or the code lookups throw NullPointerException. Every saved rule is marked active.
    clientRulesRepository.saveAll(clientRules.stream().map(rule -> ClientRules.builder()
        .id(rule.getCode() == null ? null : codeToId.get(rule.getCode())).code(rule.getCode()).client(clientCode)
        .serviceType(serviceType)
        .subRules(rule.getSubRules().stream().map(subRule -> new ClientRules.SubRule(subRule.getSubject().getCode(),
            subRule.getOperator().getCode(), subRule.getFieldValues(), true)).collect(Collectors.toList()))
        .actionId(rule.getAction().getActionDto().getCode()).actionValue(rule.getAction().getActionValueAsString())
        .order(rule.getOrder()).isActive(true).build()).collect(Collectors.toList()));
  }

  /**
   * Runs the client's GST applicability rules over each input. The matching rule's action value
   * (e.g. {"gstApplicability":"FIXED","state":"IN-KA","addressHash":"..."}) fills the result; with
   * no match only the id is set.
   */
  @Override
  public List<GstRuleApplicabilityDto> applyRules(List<RuleInputDto> ruleInputList, String clientCode,
      ServiceType serviceType) {
    // Rules are read once per call and reused for every input.
    List<ClientRules> rules = clientRulesRepository.findByClientAndServiceTypeAndIsActiveIsTrue(clientCode, serviceType)
        .stream().filter(rule -> ACTION_GST_APPLICABILITY.equals(rule.getActionId())).collect(Collectors.toList());
    // One rule book serves all inputs in the list.
    InvoicingRuleBook ruleBook = new InvoicingRuleBook(rules);
    // With "{}" as the default, an input that no rule matches still yields a result, which Gson
    // parses into an empty DTO.
    ruleBook.setDefaultResult("{}");
    return ruleInputList.stream().map(ruleInput -> {
      // A fresh fact map per input keeps one input's facts out of the next run.
      TypeConvertibleFactMap<Object> facts = new TypeConvertibleFactMap<>(new FactMap<>());
      // Each property of the input becomes a fact named after its JSON property name.
      Map<String, Object> fields = OBJECT_MAPPER.convertValue(ruleInput, new TypeReference<Map<String, Object>>() {});
      fields.forEach(facts::setValue);
      ruleBook.run(facts);
      // The result value is a JSON string, such as the action value of the rule that fired.
      GstRuleApplicabilityDto result =
          new Gson().fromJson(ruleBook.getResult().get().getValue(), GstRuleApplicabilityDto.class);
      // The id ties each result to its input; results come back in input order.
      result.setId(ruleInput.getId());
      // The rule book has sorted the rules, so the first whose predicate holds is the one that fired.
      rules.stream().filter(rule -> ruleBook.evaluatePredicate(rule, facts)).findFirst()
          .ifPresent(rule -> result.setRuleCode(rule.getCode()));
      return result;
    }).collect(Collectors.toList());
  }
}
