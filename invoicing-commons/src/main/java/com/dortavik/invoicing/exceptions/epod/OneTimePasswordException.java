/*
 * Checked exception for one-time password failures, with the same constructors as
 * ElectronicProofOfDeliveryStateException.
 */
package com.dortavik.invoicing.exceptions.epod;

public class OneTimePasswordException extends Exception{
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
     * Passing a Throwable as the only argument after the message selects the message-and-cause
     * constructor, not this formatting one.
     */
    public OneTimePasswordException(String message, Object... variables) {
        super(String.format(message, variables));
    }

    public OneTimePasswordException(Throwable cause) { super(cause); }

}
