// Stand-in for the finance library's zoom EventPayload: the Kafka message of an event for zoom (JSON).
package com.dortavik.finance.zoom.dto;

import com.dortavik.finance.zoom.enums.ZoomEventType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class EventPayload {

  private ZoomEventType eventType;
  private String payload;
}
