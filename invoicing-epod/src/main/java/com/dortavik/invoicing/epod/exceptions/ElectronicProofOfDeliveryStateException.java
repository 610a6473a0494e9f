/*
 * Checked exception for proof-of-delivery state errors, so callers must catch or declare it.
 */
package com.dortavik.invoicing.epod.exceptions;

public class ElectronicProofOfDeliveryStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public ElectronicProofOfDeliveryStateException() {
		super();
	}

	public ElectronicProofOfDeliveryStateException(String message, Throwable cause) {
		super(message, cause);
	}

	public ElectronicProofOfDeliveryStateException(String message) {
		super(message);
	}

	/**
	 * Builds the message with String.format, so a mismatched pattern throws
	 * IllegalFormatException. A call with one String and one Throwable resolves to the (String,
	 * Throwable) constructor instead.
	 */
	public ElectronicProofOfDeliveryStateException(String message, Object... variables) {
		super(String.format(message, variables));
	}

	public ElectronicProofOfDeliveryStateException(Throwable cause) {
		super(cause);
	}
}
