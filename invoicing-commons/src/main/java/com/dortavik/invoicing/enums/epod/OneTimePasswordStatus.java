package com.dortavik.invoicing.enums.epod;

/**
 * Lifecycle of a one-time password.
 */
public enum OneTimePasswordStatus {

    ACTIVE, // The OTP is active.
    EXPIRED; // The OTP has expired.

}
