/*
 * One selectable choice with a number, display text, stored value and score; Lombok generates its
 * accessors and toString.
 */
package com.dortavik.invoicing.entity.mongo.definition;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class Option {

	/**
	 * Boxed types mean any of these fields can be null.
	 */
	private Short optionNumber;
	private String displayValue;
	private String value;
	private Double score;

}
