/*
 * Mongo log record for one sub-task of invoice creation, linked to its parent through
 * parent_task_id and covering a list of component ids grouped by client code, GST applicability
 * and client address hash. Timing and status fields track the run, while the date range and state
 * fields have no accessors and are only mapped.
 */
package com.dortavik.invoicing.entity.mongo;

import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.entity.mongo.base.BaseMongoDoc;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Getter
@Setter
@Document(collection = "invoice_creation_sub_task_log")
@CompoundIndexes({
        // Mongo can use this index only for queries that filter on client_code first, optionally
        // followed by gst_applicability and then client_address_hash in that order.
        @CompoundIndex(name = "client_gst_address", def = "{'client_code' : 1, 'gst_applicability': 1, 'client_address_hash': 1}")
})
public class InvoiceCreationSubTaskLog extends BaseMongoDoc{

    @Id
    private String id;

    @Field(value = "parent_task_id")
    private String parentTaskId;

    @Field(value = "component_ids")
    private List<String> componentIds;

    @Field(value = "client_code")
    private String clientCode;

    @Field(value = "gst_applicability")
    private String gstApplicability;

    @Field(value = "client_address_hash")
    private String clientAddressHash;

    // Primitive longs default to 0, so a document missing start_time_millis or total_time_millis
    // reads as 0 rather than null.
    @Field(value = "start_time_millis")
    private long startTimeMillis;

    @Field(value = "total_time_millis")
    private long totalTimeMillis;

    @Field(value = "status")
    private InvoiceCreationTaskStatus status;

    // The remaining fields are only mapped by the persistence layer and have no accessors
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Field(value = "from_date")
    private Long fromDate;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Field(value = "to_date")
    private Long toDate;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Field(value = "client_state")
    private String clientState;

    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    @Field(value = "dortavik_state")
    private String dortavikState;
}
