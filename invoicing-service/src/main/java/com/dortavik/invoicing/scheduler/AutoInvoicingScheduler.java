/*
 * Runs one cron-driven auto-invoicing job per InvoiceSetting on its own thread pool. init must run
 * first, because it builds the pool, the shared Gson and the map of live futures that submitTasks
 * fills. submitTasks replaces any job held for a setting id, builds a CronTrigger from the
 * setting's cron expression and wraps that setting's service handler in an AutoInvoicingTask. On
 * each firing, the task checks isRunnableNow, takes a lock through AutoInvoicingLockHandler,
 * adjusts per-trip settings and calls the handler's process.
 */
package com.dortavik.invoicing.scheduler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortavik.invoicing.cron.RepeatsType;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.repository.commonmongo.AutoInvoicingLockHandler;
import com.dortavik.invoicing.service.AutoInvoicingService;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import lombok.AllArgsConstructor;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class AutoInvoicingScheduler {

  private static final Logger log = LoggerFactory.getLogger(AutoInvoicingScheduler.class);
  /**
   * The pool size caps how many settings' jobs can run at the same moment.
   */
  @Value("${auto.invoicing.pool.size}")
  private Integer threadPoolSize;
  private ThreadPoolTaskScheduler threadPoolTaskScheduler;
  /**
   * Maps a setting id to its pending future. There is at most one entry per id, because
   * submitTasks cancels and removes the old one before adding a new one.
   */
  private ConcurrentHashMap<Long, ScheduledFuture> scheduledTasksMap;

  @Autowired
  private AutoInvoicingLockHandler lockHandler;

  @Autowired
  @Qualifier("autoInvoicingServiceImpl")
  AutoInvoicingService autoInvoicingService;

  /**
   * Matched as one exact substring, so the cron expression or dom must list these days in this
   * order and without spaces.
   */
  private static String autoGenLastMonthSuffix = "28,29,30,31";
  /**
   * Decides what today's date is in isRunnableNow.
   */
  private static String timeZoneId = "Asia/Kolkata";
  /**
   * Static so the static AutoInvoicingTask can log with it. It stays null until init runs.
   */
  private static Gson gson;

  /**
   * Nothing here calls init, so the caller must run it before any submit. Running it again swaps
   * in a new pool and map and loses track of futures already scheduled.
   */
  public void init() {
    gson = new GsonBuilder().setPrettyPrinting().create();
    threadPoolTaskScheduler = new ThreadPoolTaskScheduler();
    threadPoolTaskScheduler.setPoolSize(threadPoolSize);
    // On shutdown, running tasks are allowed to finish rather than being interrupted.
    threadPoolTaskScheduler.setWaitForTasksToCompleteOnShutdown(true);
    threadPoolTaskScheduler.initialize();
    scheduledTasksMap = new ConcurrentHashMap<>();
  }

  public void destroy() {
    threadPoolTaskScheduler.shutdown();
  }

  /**
   * Sends a single setting through submitTasks, so it gets the same replace-then-schedule
   * handling.
   */
  public void submitInmemoryTask(InvoiceSetting invoiceSetting) {
    log.debug("Submitting Tasks {} ", gson.toJson(invoiceSetting));
    List<InvoiceSetting> invoiceSettings = new ArrayList<InvoiceSetting>();
    invoiceSettings.add(invoiceSetting);
    submitTasks(invoiceSettings);
  }

  /**
   * Synchronized so that two submissions for the same id cannot interleave their cancel, remove
   * and put.
   */
  public synchronized void submitTasks(List<InvoiceSetting> tasksToSchedule) {
    for (int i = 0; i < tasksToSchedule.size(); i++) {
      InvoiceSetting invoiceSetting = tasksToSchedule.get(i);
      if (scheduledTasksMap.containsKey(invoiceSetting.getId())) {
        ScheduledFuture previouslyScheduledFuture = scheduledTasksMap.get(invoiceSetting.getId());
        log.info("cancelling previously scheduled task for ");
        // Passing false lets a run already in progress finish; only later firings are stopped.
        previouslyScheduledFuture.cancel(false);
        scheduledTasksMap.remove(invoiceSetting.getId());

      }
      try {
        // Cron fields are evaluated in the zone named IST. An invalid expression throws here after
        // the old job was already cancelled, which leaves the setting with no job. The catch logs
        // it and moves on to the next setting.
        CronTrigger cronTrigger = new CronTrigger(invoiceSetting.getCronExpression(),
            TimeZone.getTimeZone("IST"));
        // getHandler chooses the service implementation for the setting's service type.
        AutoInvoicingService autoInvoicingServiceHandler = autoInvoicingService
            .getHandler(invoiceSetting.getServiceType());
        AutoInvoicingTask autoInvoicingTask =
            new AutoInvoicingTask(autoInvoicingServiceHandler, invoiceSetting, lockHandler);
        log.info("Submitting auto invoicing task for {}", gson.toJson(invoiceSetting));
        ScheduledFuture scheduledFuture =
            threadPoolTaskScheduler.schedule(autoInvoicingTask, cronTrigger);
        scheduledTasksMap.put(invoiceSetting.getId(), scheduledFuture);
      } catch (Exception e) {
        log.error(
            "Failed to submit auto invoicing task for client code = {} and service type = {}",
            invoiceSetting.getClientCode(), invoiceSetting.getServiceType().name(), e);
      }
    }
  }

  @AllArgsConstructor
  private static class AutoInvoicingTask implements Runnable {

    private AutoInvoicingService autoInvoicingService;
    private InvoiceSetting invoiceSetting;
    private AutoInvoicingLockHandler lockHandler;

    @Override
    public void run() {
      // Starts true, so the finally block deletes the lock only when process returns false. A lock
      // clash, another exception, a skipped day or a successful run all leave any lock in place.
      boolean success = true;
      String id = lockHandler.getId(invoiceSetting);
      log.info("running tasks for {}", gson.toJson(invoiceSetting));
      try {
        if (isRunnableNow(invoiceSetting)) {
          log.info("taking auto invoicing lock for id {}", id);
          // Throws DuplicateKeyException when a lock for this id already exists, which skips this
          // firing.
          lockHandler.createLock(invoiceSetting);
          log.info("lock successful for id {}", id);
          // Mutates the shared setting before process sees it. Doing it again on later firings
          // changes nothing further.
          convertPerTripToDailyImpl(invoiceSetting);
          success = autoInvoicingService.process(invoiceSetting);
        } else
          log.info("not the last day of month");
      } catch (DuplicateKeyException e) {
        log.info("lock already present for id {}. skipping this task.", id);
      } catch (Exception e) {
        AutoInvoicingScheduler.log
            .error("Error occurred in processing auto invoicing for client code = {} and service type = {}",
                invoiceSetting.getClientCode(), invoiceSetting.getServiceType().name(), e);
      } finally {
        if (!success) {
          log.info("removing lock as the task did not run");
          lockHandler.deleteLock(id);
        }
      }
    }
  }


  /**
   * - A monthly setting whose cron expression contains the days 28,29,30,31 (while its dom does
   * not) is treated as an end-of-month setting.
   * - Such a setting runs only if the current day is one of its dom days, or if the current day
   * is the last day of the month.
   * - Every other setting is always runnable.
   */
  public static boolean isRunnableNow(InvoiceSetting invoiceSetting) {
    // Worked example: the cron lists 28,29,30,31 and dom is "15". It runs on the 15th. On 30 April
    // it runs, because tomorrow is 1 May. On 30 March it does not, because tomorrow is the 31st.
    if (invoiceSetting.getRepeatsType().equals(RepeatsType.MONTHLY) && invoiceSetting
        .getCronExpression().contains(autoGenLastMonthSuffix)) {
      // When dom itself lists the end days, every cron firing is allowed.
      if (!invoiceSetting.getDom().contains(autoGenLastMonthSuffix)) {
        DateTimeZone zone = DateTimeZone.forID(timeZoneId);
        DateTime now = DateTime.now(zone).withTimeAtStartOfDay();
        int dayOfMonth = now.getDayOfMonth();
        if (invoiceSetting.getDom().contains(String.valueOf(dayOfMonth)))
          return true;
        // Tomorrow being the 1st marks today as the last day of the month, which handles months of
        // 28 to 31 days.
        DateTime next = now.plusDays(1);
        if (next.getDayOfMonth() == 1)
          return true;
        return false;
      }
    }
    return true;
  }

  /**
   * Called on every run before process. Repeat types other than PERTRIP pass through unchanged.
   */
  public static void convertPerTripToDailyImpl(InvoiceSetting invoiceSetting) {
    if (invoiceSetting.getRepeatsType().equals(RepeatsType.PERTRIP)) {
      invoiceSetting.setMinUnitsToBill(1);  // do not need min units per trip.
      invoiceSetting.setMaxUnitsToBill(1);
    }
  }
}
