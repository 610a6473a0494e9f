// Stand-in for the finance library's ScheduleTaskRepository: Mongo access to schedule_task.
package com.dortavik.finance.repository.mongo;

import com.dortavik.finance.entity.mongo.ScheduleTask;
import com.dortavik.finance.enums.TaskStatus;

import java.util.Collection;
import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ScheduleTaskRepository extends MongoRepository<ScheduleTask, String> {

  List<ScheduleTask> findByTaskStatusInAndExecutionCountLessThan(Collection<TaskStatus> statuses, int count);
}
