// Stand-in for the finance library's ScheduleTaskDto: names the scheduled task to put back to run.
package com.dortavik.finance.dto;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class ScheduleTaskDto {

  private String taskId;
}
