/*
 * Carries note search criteria: lists of client codes, statuses, invoice and note numbers and
 * verification statuses, plus a service type, date range and amount range.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.enums.VerificationStatus;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class NoteFilterDTO {

	private List<String> clientCodes;

	private List<InvoiceStatus> statuses;

	private List<String> invoiceNumbers;

	private List<String> noteNumbers;

	private String serviceType;

	/**
	 * The date bounds are boxed Long values, so either may be left null.
	 */
	private Long fromDate;

	private Long toDate;

	private List<VerificationStatus> verificationStatuses;

	private BigDecimal minimumAmount;

	private BigDecimal maximumAmount;

}
