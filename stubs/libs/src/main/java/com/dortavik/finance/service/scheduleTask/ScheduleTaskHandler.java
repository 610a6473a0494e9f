// Stand-in for the finance library's ScheduleTaskHandler: the work of a ScheduleTask, a Spring bean
// named by the task's handlerClass; it reads taskId, payload and milestone from UserContext attributes.
package com.dortavik.finance.service.scheduleTask;

import com.dortavik.finance.response.Response;

import java.util.concurrent.Callable;

public interface ScheduleTaskHandler extends Callable<Response> {
}
