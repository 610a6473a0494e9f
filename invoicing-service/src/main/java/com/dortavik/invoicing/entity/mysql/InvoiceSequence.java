/*
 * JPA entity for invoice_sequence. Each row pairs a running long counter with the keys it is
 * counted under: issuer, business code, type, state code, a four-character financial year and an
 * optional client type. The column lengths cap each key's size.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.entity.mysql.base.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "invoice_sequence")
@Getter
@Setter
public class InvoiceSequence extends BaseEntity {

	@Column(name = "invoice_issuer", nullable = false, length = 32)
	private String invoiceIssuer;

	@Column(name = "business_code", nullable = false, length = 32)
	private String businessCode;

	@Column(name = "type", nullable = false, length = 32)
	private String type;

	@Column(name = "state_code", nullable = false, length = 64)
	private String stateCode;

	@Column(name = "financial_year", nullable = false, length = 4)
	private String financialYear;

	/**
	 * The only nullable key column, holding at most two characters.
	 */
	@Column(name = "client_type", length = 2)
	private String clientType;

	/**
	 * Primitive long, so a newly built entity starts at 0 rather than null.
	 */
	@Column(name = "sequence", nullable = false)
	private long sequence;

}
