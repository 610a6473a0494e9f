/*
 * Builds a chain-of-responsibility rule book from stored client rules. Each rule, taken in
 * ascending order, tests the fact map against all of its sub-rules. The first rule that matches
 * writes its action value as the String result and stops the chain, so later rules are not
 * evaluated. clientRules must be set through the constructor before the RuleBook framework calls
 * defineRules.
 */
package com.dortavik.invoicing.service.impl;

import com.deliveredtechnologies.rulebook.NameValueReferableTypeConvertibleMap;
import com.deliveredtechnologies.rulebook.lang.RuleBuilder;
import com.deliveredtechnologies.rulebook.model.rulechain.cor.CoRRuleBook;
import com.dortavik.invoicing.entity.mongo.rulebook.ClientRules;

import java.util.Comparator;
import java.util.List;

import org.springframework.util.StringUtils;

public class InvoicingRuleBook extends CoRRuleBook<String> {

    private static final String operatorStartsWith = "startsWith";
    private static final String operatorContains = "contains";
    private static final String actionGstApplicability = "gstApplicability";
    /**
     * defineRules sorts this list in place, so the list the caller passed in is reordered.
     */
    private List<ClientRules> clientRules;

    public InvoicingRuleBook(List<ClientRules> clientRules) {
        this.clientRules = clientRules;
    }

    @Override
    public void defineRules() {
        // List.sort is stable, so rules with equal order keep their input order. The earlier one
        // wins a tie because the chain stops at the first match.
        this.clientRules.sort(Comparator.comparing(ClientRules::getOrder));
        for (ClientRules clientRules : this.clientRules) {
            addRule(RuleBuilder.create()
                    .withResultType(String.class)
                    .when(fact -> evaluatePredicate(clientRules, fact))
                    .then((fact, result) -> result.setValue(clientRules.getActionValueStr()))
                    .stop()
                    .build());
        }
    }

    /**
     * Sub-rules are ANDed and each sub-rule ORs over its field values. For example, startsWith
     * ["27","29"] plus contains ["AB"] on the same subject matches "27ABX" but not "29XYZ". A rule
     * with no sub-rules matches every fact. An unrecognised operator id leaves response at true,
     * because any false returns at once.
     */
    public boolean evaluatePredicate(final ClientRules clientRules, final NameValueReferableTypeConvertibleMap factMap) {
        boolean response = true;
        for (ClientRules.SubRule subRule : clientRules.getSubRules()) {
            switch (subRule.getOperatorId()) {
                case operatorStartsWith:
                    // A missing or empty fact value makes the sub-rule false, and so does an empty
                    // field-value list, since anyMatch on an empty stream is false.
                    response = subRule.getFieldValues().stream().anyMatch(
                            value -> !StringUtils.isEmpty(factMap.getValue(subRule.getSubjectId()))
                                    && factMap.getStrVal(subRule.getSubjectId()).startsWith(value)
                    );
                    break;
                case operatorContains:
                    response = subRule.getFieldValues().stream().anyMatch(
                            value -> !StringUtils.isEmpty(factMap.getValue(subRule.getSubjectId()))
                                    && factMap.getStrVal(subRule.getSubjectId()).contains(value)
                    );
                    break;
            }
            if (!response) {
                return false;
            }
        }
        return true;
    }
}
