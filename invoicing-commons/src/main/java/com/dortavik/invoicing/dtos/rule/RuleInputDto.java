/*
 * Carries consignor and consignee name, address and location parts, origin and destination city,
 * pincode and state, an address tag, a customer invoice number and three open-ended string maps.
 * Lombok supplies accessors, equality and toString.
 */
package com.dortavik.invoicing.dtos.rule;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class RuleInputDto {

	private String id;
	private String consignorName;
	private String consignorAddress;
	private String consignorCity;
	private String consignorOu;
	private String consignorPincode;
	private String consignorState;
	private String consignorLocality;
	private String consigneeName;
	private String consigneeAddress;
	private String consigneeCity;
	private String consigneeOu;
	private String consigneePincode;
	private String consigneeState;
	private String consigneeLocality;
	private String originCity;
	private String originPincode;
	private String originState;
	private String destinationCity;
	private String destinationPincode;
	private String destinationState;
	private String addressTag;
	private String customerInvoiceNumber;
	/**
	 * Free-form string key/value fields are kept in three separate maps.
	 */
	private Map<String, String> customClientFieldMap;
	private Map<String, String> customPodFieldMap;
	private Map<String, String> customSplitFieldMap;
}
