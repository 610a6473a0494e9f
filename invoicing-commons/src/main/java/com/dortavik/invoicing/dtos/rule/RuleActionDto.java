/*
 * Holds one rule action's code, display name, value type and values, created through the Lombok
 * builder or either generated constructor.
 */
package com.dortavik.invoicing.dtos.rule;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class RuleActionDto {

	private String code;
	private String displayName;
	private String valueType;
	private List<String> values;
}
