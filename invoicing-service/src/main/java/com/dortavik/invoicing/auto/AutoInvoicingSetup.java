/*
 * Keeps the auto-invoicing scheduler in step with the invoice settings. At startup it initializes
 * the scheduler and submits every setting that is due for auto invoicing. Every five minutes it
 * submits new and updated settings. On shutdown it destroys the scheduler. @DependsOn on the
 * Flyway beans makes the startup query run only after the database migrations.
 */
package com.dortavik.invoicing.auto;

import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.scheduler.AutoInvoicingScheduler;
import com.dortavik.invoicing.service.InvoiceSettingService;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.DependsOn;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@DependsOn({"flyway", "flywayInitializer"})
public class AutoInvoicingSetup {

  private static final Logger log = LoggerFactory.getLogger(AutoInvoicingSetup.class);

  @Autowired
  InvoiceSettingService invoiceSettingService;

  @Autowired
  AutoInvoicingScheduler autoInvoicingScheduler;

  @PostConstruct
  public void init() {
    log.debug("Initializing auto invoicing scheduler");
    // The scheduler has to be initialized before any tasks are submitted to it.
    autoInvoicingScheduler.init();
    List<InvoiceSetting> tasksToSchedule = invoiceSettingService.fetchTasksForAutoInvoicing();
    if(tasksToSchedule != null && !tasksToSchedule.isEmpty()) {
      // Submission errors are logged and not rethrown, so a bad task does not stop the application
      // from starting.
      try {
        autoInvoicingScheduler.submitTasks(tasksToSchedule);
      } catch(Exception e) {
        log.error("Error occurred in submitting auto invoicing tasks for scheduling", e);
      }
    } else {
      log.info("No tasks to schedule");
    }
  }

  @PreDestroy
  public void destroy() {
    autoInvoicingScheduler.destroy();
  }

  // 300000 ms is five minutes, counted from the start of each run.
  @Scheduled(fixedRate = 300000)
  public void sync() {
    List<InvoiceSetting> newAutoInvoicingTasks = invoiceSettingService.fetchNewAndUpdatedTasksForAutoInvoicing();
    // A null or empty result skips submission for this cycle.
    if(newAutoInvoicingTasks == null || newAutoInvoicingTasks.isEmpty()) {
      log.info("No new tasks to schedule");
      return;
    }
    try {
      autoInvoicingScheduler.submitTasks(newAutoInvoicingTasks);
    } catch (Exception e) {
      log.error("Error occurred in submitting new auto invoicing tasks for scheduling", e);
    }
  }
}
