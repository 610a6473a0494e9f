/*
 * Pairs each component kind with two template codes, one for its PDF document and one for its OTP
 * SMS message; CONSIGNMENT is the only constant.
 */
package com.dortavik.invoicing.epod.enums;

public enum ComponentType {
	CONSIGNMENT("E_POD_CONSIGNMENT", "OTP_CONSIGNMENT_SMS_TEMPLATE");

	private final String pdfTemplateCode;
	private final String otpSmsTemplateCode;

	private ComponentType(String pdfTemplateCode, String otpSmsTemplateCode) {
		this.pdfTemplateCode = pdfTemplateCode;
		this.otpSmsTemplateCode = otpSmsTemplateCode;
	}

	public String getPdfTemplateCode() {
		return pdfTemplateCode;
	}

	public String getOtpSmsTemplateCode() {
		return otpSmsTemplateCode;
	}
}
