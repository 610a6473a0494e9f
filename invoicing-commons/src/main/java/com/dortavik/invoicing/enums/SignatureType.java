/*
 * Signature kinds: manual or digital.
 */
package com.dortavik.invoicing.enums;

public enum SignatureType {
  MANUAL,
  DIGITAL;
}
