/*
 * Checked exception for one-time password failures, with the same constructors as the state
 * exception.
 */
package com.dortavik.invoicing.epod.exceptions;

public class OneTimePasswordException extends Exception {

	private static final long serialVersionUID = 1L;

	public OneTimePasswordException() {
		super();
	}

	public OneTimePasswordException(String message, Throwable cause) {
		super(message, cause);
	}

	public OneTimePasswordException(String message) {
		super(message);
	}

	/**
	 * Formats with String.format, so the pattern "%d tries" with 3 gives "3 tries".
	 */
	public OneTimePasswordException(String message, Object... variables) {
		super(String.format(message, variables));
	}

	public OneTimePasswordException(Throwable cause) {
		super(cause);
	}
}
