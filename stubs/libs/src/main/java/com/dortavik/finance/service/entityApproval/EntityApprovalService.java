// Stand-in for the finance library's EntityApprovalService: decides from the transition table in
// entity-transitions.csv whether the current user may move an entity between two states, and keeps
// the ledger of state changes in entity_action_ledger.
package com.dortavik.finance.service.entityApproval;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.entity.mysql.EntityActionLedger;
import com.dortavik.finance.enums.StateTransitionResponseCode;
import com.dortavik.finance.pojo.EntityAction;
import com.dortavik.finance.repository.mysql.EntityActionLedgerRepository;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
public class EntityApprovalService {

  // "entityType,fromState,toState" -> roles allowed to make that change
  private final Map<String, Set<String>> transitionRoles = new HashMap<>();

  @Autowired
  private EntityActionLedgerRepository entityActionLedgerRepository;

  public EntityApprovalService() throws IOException {
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        new ClassPathResource("entity-transitions.csv").getInputStream(), StandardCharsets.UTF_8))) {
      reader.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).forEach(l -> {
        String[] cells = l.split(",");
        transitionRoles.computeIfAbsent(cells[0] + "," + cells[1] + "," + cells[2], k -> new HashSet<>())
            .add(cells[3]);
      });
    }
  }

  public StateTransitionResponseCode getEntityApproval(EntityAction action) {
    Set<String> roles = transitionRoles.get(
        action.getEntityType().name() + "," + action.getFromStateCode() + "," + action.getToStateCode());
    if (roles == null) {
      return StateTransitionResponseCode.INVALID_STATE;
    }
    Set<String> userRoles = UserContext.current().getAccessRoleSet();
    if (userRoles == null || Collections.disjoint(roles, userRoles)) {
      return StateTransitionResponseCode.NOT_AUTHORISED;
    }
    recordTransition(action);
    return StateTransitionResponseCode.SUCCESS;
  }

  public void recordTransition(EntityAction action) {
    recordTransitions(Collections.singletonList(action));
  }

  public void recordTransitions(List<EntityAction> actions) {
    DateTime now = DateTime.now();
    String user = UserContext.current().getUsername();
    entityActionLedgerRepository.saveAll(actions.stream().map(a -> EntityActionLedger.builder()
        .entityCode(a.getEntityCode()).entityType(a.getEntityType().name())
        .fromStateCode(a.getFromStateCode()).fromStateName(a.getFromStateCode())
        .toStateCode(a.getToStateCode()).toStateName(a.getToStateCode())
        .createdTimestamp(now).createdBy(user).build()).collect(Collectors.toList()));
  }

  public List<EntityActionLedgerDTO> getEntityLedger(String entityCode, String entityType) {
    return getEntityLedgers(Collections.singletonList(entityCode), entityType).get(entityCode);
  }

  // Every requested code is a key of the answer, with an empty list when it has no entries.
  public Map<String, List<EntityActionLedgerDTO>> getEntityLedgers(List<String> entityCodes, String entityType) {
    Map<String, List<EntityActionLedgerDTO>> ledgers = new LinkedHashMap<>();
    entityCodes.forEach(code -> ledgers.put(code, new ArrayList<>()));
    if (entityCodes.isEmpty()) {
      return ledgers;
    }
    entityActionLedgerRepository.findByEntityCodeInAndEntityTypeOrderByIdAsc(entityCodes, entityType)
        .forEach(l -> ledgers.get(l.getEntityCode()).add(EntityActionLedgerDTO.builder()
            .entityCode(l.getEntityCode()).entityType(l.getEntityType())
            .fromStateCode(l.getFromStateCode()).fromStateName(l.getFromStateName())
            .toStateCode(l.getToStateCode()).toStateName(l.getToStateName())
            .createdTimestamp(l.getCreatedTimestamp().getMillis()).createdBy(l.getCreatedBy()).build()));
    return ledgers;
  }
}
