// Stand-in for the finance library's EntityActionLedger: a row of the entity_action_ledger table, one
// state change of an entity, with who made it and when (epoch milliseconds).
package com.dortavik.finance.entity.mysql;

import javax.persistence.AttributeConverter;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import org.joda.time.DateTime;

@Entity
@Table(name = "entity_action_ledger")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EntityActionLedger {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  @Column(name = "entity_code", nullable = false)
  private String entityCode;

  @Column(name = "entity_type", nullable = false)
  private String entityType;

  @Column(name = "from_state_code")
  private String fromStateCode;

  @Column(name = "from_state_name")
  private String fromStateName;

  @Column(name = "to_state_code", nullable = false)
  private String toStateCode;

  @Column(name = "to_state_name")
  private String toStateName;

  @Column(name = "created_timestamp", nullable = false)
  @Convert(converter = DateTimeMillisConverter.class)
  private DateTime createdTimestamp;

  @Column(name = "created_by")
  private String createdBy;

  public static class DateTimeMillisConverter implements AttributeConverter<DateTime, Long> {

    @Override
    public Long convertToDatabaseColumn(DateTime dateTime) {
      return dateTime == null ? null : dateTime.getMillis();
    }

    @Override
    public DateTime convertToEntityAttribute(Long millis) {
      return millis == null ? null : new DateTime(millis);
    }
  }
}
