/*
 * Pairs a task id and creation status with component ids. With only @Builder, code outside this
 * package creates instances through the builder.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
public class InvoicingTaskDTO {

    private List<String> componentIds;
    private String taskId;
    private InvoiceCreationTaskStatus status;

}
