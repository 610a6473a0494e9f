/*
 * A message payload that adds a task id and a service type to BaseMessage.
 */
package com.dortavik.invoicing.payload;

import com.dortavik.invoicing.events.payload.BaseMessage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
@Builder
public class InvoiceTaskPayload extends BaseMessage {

  private String taskId;
  private String serviceType;
}
