/*
 * Mongo document for a parent invoicing task that groups child InvoicingTaskDTO entries for a
 * client code and service type, with status, source, creator and epoch timestamps. Through
 * addChildTask the child list is built up so that each incoming child either replaces the
 * component ids of existing entries with the same task id or is appended.
 */
package com.dortavik.invoicing.entity.mongo;

import com.google.common.collect.Lists;
import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.dtos.InvoicingTaskDTO;
import com.dortavik.invoicing.enums.InvoiceCreationSource;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection="parent_invoicing_task")
@Builder
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ParentInvoicingTask {

    @Id
    private String id;

    @Field(value = "child_tasks")
    private List<InvoicingTaskDTO> childTasks;

    @Field(value = "client_code")
    private String clientCode;

    @Field(value = "service_type")
    private String serviceType;

    @Field(value = "status")
    private InvoiceCreationTaskStatus status;

    @Field(value = "source")
    private InvoiceCreationSource source;

    @Field(value = "created_at")
    private long createdAt;

    @Field(value = "updated_at")
    private long updatedAt;

    @Field(value = "created_by")
    private String createdBy;

    /**
     * Merges by task id, e.g. with children [A, B] adding A carrying [c3] sets A's component ids
     * to [c3] and keeps two entries, while adding C grows the list to three.
     */
    public void addChildTask(InvoicingTaskDTO childTask) {
        if (CollectionUtils.isEmpty(childTasks)) {
            // Covers both a null and an empty list, starting a new ArrayList that holds only this
            // child.
            childTasks = Lists.newArrayList(childTask);
        } else {
            List<String> childTaskIds = childTasks.stream().map(InvoicingTaskDTO::getTaskId).collect(Collectors.toList());
            if (childTaskIds.contains(childTask.getTaskId())) {
                // The return only ends the current lambda call, so every entry whose task id
                // matches gets the new component ids.
                childTasks.forEach(ct -> {
                    if (ct.getTaskId().equals(childTask.getTaskId())) {
                        // Only the component ids are copied; the existing entry keeps its other
                        // fields and the incoming object itself is not stored.
                        ct.setComponentIds(childTask.getComponentIds());
                        return;
                    }
                });
            } else {
                childTasks.add(childTask);
            }
        }
    }
}
