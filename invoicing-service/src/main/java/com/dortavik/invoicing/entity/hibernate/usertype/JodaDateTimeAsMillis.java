/*
 * Hibernate custom type that maps a Joda DateTime to a single BIGINT column of epoch milliseconds.
 * Reads and writes go only through the protected hooks toMillis and fromMillis. A subclass can
 * therefore map another Joda type to the same column by overriding those hooks and returnedClass.
 * Because the values are immutable, the copy, cache and merge methods return the same instance.
 */
package com.dortavik.invoicing.entity.hibernate.usertype;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.usertype.UserType;
import org.joda.time.DateTime;

/**
 * Stores a Joda DateTime as epoch milliseconds in a BIGINT column; read back in the default zone.
 */
public class JodaDateTimeAsMillis implements UserType {

  /**
   * Joda values are immutable, so Hibernate may share them instead of copying.
   */
  private final boolean mutable = false;

  protected long toMillis(Object value) {
    return ((DateTime) value).getMillis();
  }

  protected Object fromMillis(long millis) {
    return new DateTime(millis);
  }

  @Override
  public int[] sqlTypes() {
    return new int[] {Types.BIGINT};
  }

  @Override
  public Class returnedClass() {
    return DateTime.class;
  }

  @Override
  public boolean equals(Object x, Object y) {
    return Objects.equals(x, y);
  }

  @Override
  public int hashCode(Object x) {
    return Objects.hashCode(x);
  }

  @Override
  public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor session,
      Object owner) throws SQLException {
    // getLong returns 0 for SQL NULL, so wasNull is checked to tell a stored epoch 0 apart from a
    // missing value.
    long millis = rs.getLong(names[0]);
    return rs.wasNull() ? null : fromMillis(millis);
  }

  @Override
  public void nullSafeSet(PreparedStatement st, Object value, int index,
      SharedSessionContractImplementor session) throws SQLException {
    if (value == null) {
      st.setNull(index, Types.BIGINT);
    } else {
      // For example, a DateTime one second after the epoch is written as 1000.
      st.setLong(index, toMillis(value));
    }
  }

  @Override
  public Object deepCopy(Object value) {
    return value;
  }

  @Override
  public boolean isMutable() {
    return mutable;
  }

  @Override
  public Serializable disassemble(Object value) {
    // The value is cached as it is; both Joda types handled here are Serializable.
    return (Serializable) value;
  }

  @Override
  public Object assemble(Serializable cached, Object owner) {
    return cached;
  }

  @Override
  public Object replace(Object original, Object target, Object owner) {
    // Merging returns the detached value by reference, which works only because the type is
    // immutable.
    return original;
  }
}
