/*
 * Display settings for one numbered step, with a label and an icon URL; Lombok generates its
 * accessors.
 */
package com.dortavik.invoicing.entity.mongo.definition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class StepParameters {

	private Short stepNumber;
	private String labelDisplayName;
	private String iconUrl;

}
