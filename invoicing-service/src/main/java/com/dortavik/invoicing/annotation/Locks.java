/*
 * Groups the @Lock entries for one method, and LockingAspect takes every listed lock before the
 * method runs.
 */
package com.dortavik.invoicing.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)

public @interface Locks {

  /**
   * With no entries, no locks are taken.
   */
  Lock[] value() default {};
}
