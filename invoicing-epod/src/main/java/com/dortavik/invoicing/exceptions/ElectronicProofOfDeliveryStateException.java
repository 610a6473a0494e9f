/*
 * Checked exception for proof-of-delivery state errors, built from a message, a cause, both, or a
 * format string with arguments.
 */
package com.dortavik.invoicing.exceptions;

public class ElectronicProofOfDeliveryStateException extends Exception {

  private static final long serialVersionUID = 1L;

  public ElectronicProofOfDeliveryStateException() {
  }

  public ElectronicProofOfDeliveryStateException(final String message, final Throwable cause) {
    super(message, cause);
  }

  public ElectronicProofOfDeliveryStateException(final String message) {
    super(message);
  }

  /**
   * A bad pattern or too few arguments makes String.format throw IllegalFormatException here; a
   * lone String uses the plain constructor, unformatted.
   */
  public ElectronicProofOfDeliveryStateException(final String message, final Object... variables) {
    super(String.format(message, variables));
  }

  public ElectronicProofOfDeliveryStateException(final Throwable cause) {
    super(cause);
  }
}
