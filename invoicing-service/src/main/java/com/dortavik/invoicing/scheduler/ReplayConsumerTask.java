/*
 * Every thirty minutes, calls start on the listener container registered as replayListener and
 * logs the time of the call.
 */
package com.dortavik.invoicing.scheduler;

import com.dortavik.invoicing.event.listenercontainer.ListenerContainer;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ReplayConsumerTask {

  private static final Logger log = LoggerFactory.getLogger(ReplayConsumerTask.class);


  @Autowired
  @Qualifier("replayListener")
  private ListenerContainer listenerContainer;


  /**
   * fixedRate measures from each run's start, so calls come every thirty minutes however long
   * start takes to return.
   */
  @Scheduled(fixedRate = 30 * 60 * 1000)   // 30 minutes
  public void startReplayContainer() {
    DateTime currentTimestamp = DateTime.now();
    log.info("Starting replay container {}", currentTimestamp);
    listenerContainer.start();
  }

}
