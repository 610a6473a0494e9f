/*
 * Records, in the replay_log_key_metadata collection, a key with its group key, a stack trace and
 * a creation time, plus a timestamp and a skip flag that start at fixed defaults.
 */
package com.dortavik.invoicing.entity.mongo;

import lombok.Getter;
import lombok.Setter;
import org.joda.time.DateTime;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "replay_log_key_metadata")
public class ReplayLogKeyMetadata  {

    /**
     * Stamps created with the current Joda time in epoch millis and leaves id null.
     */
    public ReplayLogKeyMetadata(String key, String groupKey, String stackTrace) {
        this.key = key;
        this.groupKey = groupKey;
        this.created = DateTime.now().getMillis();
        this.stackTrace = stackTrace;
    }

    @Getter
    @Setter
    @Field(value = "stack_trace")
    private String stackTrace;

    @Getter
    @Setter
    @Field(value = "id")
    @Id
    private String id;

    @Getter
    @Setter
    @Field(value = "timestamp_of_mrs")
    private Long timestampOfMRS = Long.MIN_VALUE;

    @Getter
    @Setter
    @Field(value = "key")
    private String key;

    /**
     * Has no accessors, so it is only set through the constructor.
     */
    @Field(value = "group_key")
    private String groupKey;

    @Getter
    @Setter
    @Field(value = "skip_rest_all")
    private Boolean skipRestAll = Boolean.FALSE;

    @Getter
    @Setter
    @Field(value = "created")
    private Long created;
}
