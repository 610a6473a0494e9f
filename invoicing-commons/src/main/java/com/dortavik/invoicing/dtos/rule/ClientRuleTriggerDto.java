/*
 * Names the rule codes that apply to one client and service type. The generated equals and
 * hashCode compare all three fields, and the list comparison depends on the order of the codes.
 */
package com.dortavik.invoicing.dtos.rule;

import com.dortavik.cms.constants.ServiceType;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@Getter
@Setter
public class ClientRuleTriggerDto {

    private String clientCode;
    private ServiceType serviceType;
    private List<String> ruleCodes;
}
