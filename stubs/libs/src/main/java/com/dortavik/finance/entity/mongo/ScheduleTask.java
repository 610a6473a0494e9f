// Stand-in for the finance library's ScheduleTask: a Mongo document naming a handler bean to run later,
// with its payload, saved progress (serviceMilestone) and run count.
package com.dortavik.finance.entity.mongo;

import com.dortavik.finance.enums.TaskStatus;
import com.dortavik.finance.enums.TaskType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "schedule_task")
@Getter
@Setter
@ToString
public class ScheduleTask {

  @Id
  private String id;
  private TaskType taskType;
  private TaskStatus taskStatus;
  private Boolean emailTriggered;
  private String handlerClass;
  private String payload;
  private String serviceMilestone;
  private Integer executionCount = 0;
  private String lastError;
  private Long createdAt;
}
