/*
 * Marker annotation with no attributes, kept at runtime so it can be found on methods by
 * reflection or aspects.
 */
package com.dortavik.invoicing.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ValidatePayload {
}
