package com.dortavik.invoicing.entity.mongo.base;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.CreatedBy;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.annotation.LastModifiedBy;
import org.springframework.data.annotation.LastModifiedDate;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * Audit fields of the Mongo documents, filled by Mongo auditing: the times as epoch millis, the
 * users only when an AuditorAware bean exists.
 */
@Getter
@Setter
public abstract class BaseMongoDoc {

  /**
   * Auditing sets this only when the document is new, and writes epoch millis into the boxed Long.
   */
  @CreatedDate
  @Field("created_at")
  private Long createdAt;

  /**
   * This is refreshed on every save, unlike createdAt.
   */
  @LastModifiedDate
  @Field("updated_at")
  private Long updatedAt;

  @CreatedBy
  @Field("created_by")
  private String createdBy;

  @LastModifiedBy
  @Field("updated_by")
  private String updatedBy;
}
