/*
 * Keys for runtime-configurable properties, each carrying a default value, the class its value
 * takes and a function that turns the stored string into that value. The first six keys have no
 * default, declare Object and pass the raw string through unchanged.
 */
package com.dortavik.invoicing.enums;

import com.dortavik.invoicing.constants.Constants;

import java.math.BigDecimal;
import java.util.function.Function;

import org.apache.commons.lang.BooleanUtils;

public enum DynamicPropertyType {
  STRICT_FIRST_FORTNIGHT_SEGREGATION(null, Object.class, (e) -> e),
  JUNE_INVOICING(null, Object.class, (e) -> e),
  JULY_INVOICING(null, Object.class, (e) -> e),
  AUGUST_INVOICING(null, Object.class, (e) -> e),
  JUNE_JULY_AUGUST_INVOICING(null, Object.class, (e) -> e),
  SEPTEMBER_FORTNIGHTLY_INVOICING(null, Object.class, (e) -> e),

  /**
   * BooleanUtils.toBoolean gives true only for words such as "true", "yes" or "on" in any case;
   * any other text, including null, gives false.
   */
  AUTO_REJECT_INVOICE_ENABLED(false, Boolean.class, BooleanUtils::toBoolean),
  /**
   * Long::parseLong, Integer::parseInt and BigDecimal::new throw NumberFormatException on text
   * that is not a number.
   */
  AUTO_REJECT_INVOICE_THRESHOLD_MILLIS(Constants.DEFAULT_REJECTION_THRESHOLD_MILLIS, Long.class, Long::parseLong), //Default 5 days

  E_INVOICING_ENABLED(false, Boolean.class, BooleanUtils::toBoolean),

  /**
   * Unlike the other boolean keys, this one has a null default while still parsing with toBoolean.
   */
  MARCH_INVOICING(null, Boolean.class, BooleanUtils::toBoolean),

  EMAIL_LOG_MAX_AGE_DAYS(Constants.DEFAULT_EMAIL_LOG_MAX_AGE_DAYS,Integer.class,Integer::parseInt),
  NOTIFICATION_FOR_UNKNOWN_EMAIL_LOG_ENABLED(false,Boolean.class,BooleanUtils::toBoolean),

  INVOICE_SIMILARITY_THRESHOLD(Constants.SEVENTY,BigDecimal.class,BigDecimal::new),
  INVOICE_CREDIT_PERIOD_BUFFER(Constants.DEFAULT_INVOICE_CREDIT_PERIOD_BUFFER, Integer.class, Integer::parseInt);

  private final Object defaultValue;
  private final Class<?> objClass;
  private final Function<String, Object> parserFunction;

  public Object getDefaultValue() {
    return defaultValue;
  }

  public Class<?> getObjClass() {
    return objClass;
  }

  public Function<String, Object> getParserFunction() {
    return parserFunction;
  }

  /**
   * The parser returns Object, so objClass records which class a parsed value will be.
   */
  DynamicPropertyType(Object defaultValue, Class<?> objClass, Function<String, Object> parserFunction) {
    this.defaultValue = defaultValue;
    this.objClass = objClass;
    this.parserFunction = parserFunction;
  }
}
