/*
 * Stops the replay listener container and has ReplayConsumerTask restart it. It then calls the
 * task again while the container already runs and checks that it is still running.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.invoicing.event.listenercontainer.ListenerContainer;
import com.dortavik.invoicing.scheduler.ReplayConsumerTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** The half-hourly replay task restarts a stopped tasks consumer and leaves a running one be. */
class ScheduledWorkTest extends ServiceTest {

  @Autowired
  private ReplayConsumerTask replayConsumerTask;
  /**
   * If several ListenerContainer beans exist, Spring picks the one named by this field.
   */
  @Autowired
  private ListenerContainer replayListener;

  @Test
  void replayTaskRestartsTheTasksConsumer() throws Exception {
    replayListener.stop();
    replayConsumerTask.startReplayContainer();
    assertTrue(replayListener.isRunning());
    replayConsumerTask.startReplayContainer();
    assertTrue(replayListener.isRunning());
  }
}
