package com.dortavik.invoicing.entity.hibernate.usertype;

import org.joda.time.LocalTime;

/**
 * Stores a Joda LocalTime as milliseconds of the day in a BIGINT column.
 */
public class JodaLocalTimeAsMillis extends JodaDateTimeAsMillis {

  @Override
  protected long toMillis(Object value) {
    // The range is 0 to 86,399,999. For example, 01:00:00.500 stores 3,600,500.
    return ((LocalTime) value).getMillisOfDay();
  }

  @Override
  protected Object fromMillis(long millis) {
    return LocalTime.fromMillisOfDay(millis);
  }

  @Override
  public Class returnedClass() {
    return LocalTime.class;
  }
}
