// Stand-in for the zoom-billing library's ConsignmentChangeLogAckPayload: tells zoom billing which change logs a note consumed (JSON event).
package com.dortavik.zoom.billing.dto;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ConsignmentChangeLogAckPayload extends BaseMessage {

  private String cnoteNumber;
  private List<Long> changeLogIds;
}
