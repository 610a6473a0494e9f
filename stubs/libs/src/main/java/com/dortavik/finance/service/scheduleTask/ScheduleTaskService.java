// Stand-in for the finance library's ScheduleTaskService: keeps ScheduleTask documents in Mongo and,
// once the application is ready, polls every few seconds for SCHEDULED tasks (and FAILED ones below
// the run limit), running each with its handler bean on the poller thread.
package com.dortavik.finance.service.scheduleTask;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.dto.ScheduleTaskDto;
import com.dortavik.finance.entity.mongo.ScheduleTask;
import com.dortavik.finance.enums.TaskStatus;
import com.dortavik.finance.repository.mongo.ScheduleTaskRepository;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ScheduleTaskService {

  private static final int MAX_EXECUTIONS = 3;

  private final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor();

  @Autowired
  private ScheduleTaskRepository scheduleTaskRepository;

  @Autowired
  private ApplicationContext applicationContext;

  @Value("${finance.schedule-task.poll-seconds:5}")
  private long pollSeconds;

  public ScheduleTask create(ScheduleTask task) {
    task.setExecutionCount(0);
    task.setCreatedAt(System.currentTimeMillis());
    return scheduleTaskRepository.save(task);
  }

  public void markMilestone(String taskId, String milestone) {
    ScheduleTask task = scheduleTaskRepository.findById(taskId)
        .orElseThrow(() -> new IllegalArgumentException("No scheduled task " + taskId));
    task.setServiceMilestone(milestone);
    scheduleTaskRepository.save(task);
  }

  public void resetTaskExecutionCount(ScheduleTaskDto dto) {
    ScheduleTask task = scheduleTaskRepository.findById(dto.getTaskId())
        .orElseThrow(() -> new IllegalArgumentException("No scheduled task " + dto.getTaskId()));
    task.setExecutionCount(0);
    task.setTaskStatus(TaskStatus.SCHEDULED);
    scheduleTaskRepository.save(task);
  }

  @EventListener(ApplicationReadyEvent.class)
  public void startPolling() {
    poller.scheduleWithFixedDelay(this::runDueTasks, 0, pollSeconds, TimeUnit.SECONDS);
  }

  @PreDestroy
  public void stopPolling() {
    poller.shutdownNow();
  }

  private void runDueTasks() {
    try {
      scheduleTaskRepository.findByTaskStatusInAndExecutionCountLessThan(
          Arrays.asList(TaskStatus.SCHEDULED, TaskStatus.FAILED), MAX_EXECUTIONS).forEach(this::run);
    } catch (Exception e) {
      log.error("Polling scheduled tasks failed", e);
    }
  }

  private void run(ScheduleTask task) {
    task.setTaskStatus(TaskStatus.RUNNING);
    task.setExecutionCount(task.getExecutionCount() + 1);
    scheduleTaskRepository.save(task);
    UserContext.clear();
    Map<String, Object> attributes = UserContext.current().getAttributes();
    attributes.put("taskId", task.getId());
    attributes.put("payload", task.getPayload());
    attributes.put("milestone", task.getServiceMilestone());
    TaskStatus status = TaskStatus.COMPLETED;
    String error = null;
    try {
      ((ScheduleTaskHandler) applicationContext.getBean(task.getHandlerClass())).call();
    } catch (Exception e) {
      log.error("Scheduled task {} failed", task.getId(), e);
      status = TaskStatus.FAILED;
      error = e.toString();
    } finally {
      UserContext.clear();
    }
    // reloaded, so the milestone the handler saved is kept
    ScheduleTask done = scheduleTaskRepository.findById(task.getId()).orElse(task);
    done.setTaskStatus(status);
    done.setLastError(error);
    scheduleTaskRepository.save(done);
  }
}
