/*
 * Describes one distributed lock to take before a method runs: a namespace, a key expression and a
 * wait timeout.
 */
package com.dortavik.invoicing.annotation;

import com.dortavik.invoicing.enums.LockNamespace;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Lock {

  LockNamespace ns();

  /**
   * Long.MIN_VALUE marks "not set", and LockingAspect then waits 60 seconds.
   */
  long timeoutInSeconds() default Long.MIN_VALUE;

  String key();
}
