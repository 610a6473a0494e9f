package com.dortavik.invoicing.enums;

/**
 * Prefix of a distributed lock key; the lock is "<namespace>/<key>".
 */
public enum LockNamespace {
  /**
   * The only namespace. Every invoice-task lock key is built under it.
   */
  INVOICE_TASK;
}
