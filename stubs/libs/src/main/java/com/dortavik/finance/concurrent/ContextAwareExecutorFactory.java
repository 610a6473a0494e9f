// Stand-in for the finance library's ContextAwareExecutorFactory: one ContextAwareExecutor per name.
package com.dortavik.finance.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ContextAwareExecutorFactory {

  private final Map<String, ContextAwareExecutor> executors = new ConcurrentHashMap<>();

  @Value("${finance.executor.threads:10}")
  private int threads;

  @Value("${finance.executor.queue:200}")
  private int queueSize;

  public ContextAwareExecutor getExecutor(String name) {
    return executors.computeIfAbsent(name, n -> {
      ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 120, TimeUnit.SECONDS,
          new LinkedBlockingQueue<>(queueSize));
      pool.allowCoreThreadTimeOut(true);
      return new ContextAwareExecutor(pool);
    });
  }

  @PreDestroy
  public void shutdown() {
    executors.values().forEach(ContextAwareExecutor::shutdown);
  }
}
