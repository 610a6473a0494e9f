/*
 * Only under the schedule profile, enables @Scheduled methods and runs them on a pool of ten
 * threads, so up to ten scheduled tasks can run at once instead of on the registrar's default
 * single thread.
 */
package com.dortavik.invoicing.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

@Configuration
@EnableScheduling
@Profile("schedule")
public class SchedulingConfig implements SchedulingConfigurer {

    @Override
    public void configureTasks(final ScheduledTaskRegistrar taskRegistrar) {
        taskRegistrar.setScheduler(taskScheduler());
    }

    /**
     * destroyMethod shutdown stops the pool when the context closes.
     */
    @Bean(destroyMethod="shutdown")
    public ExecutorService taskScheduler() {
      return Executors.newScheduledThreadPool(10);
    }

}
