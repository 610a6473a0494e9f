// Stand-in for the finance library's ContextAwareExecutor: a bounded thread pool whose tasks run with
// a copy of the submitter's UserContext, cleared when the task ends.
package com.dortavik.finance.concurrent;

import com.dortavik.finance.context.UserContext;

import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ContextAwareExecutor {

  private final ExecutorService pool;

  ContextAwareExecutor(ExecutorService pool) {
    this.pool = pool;
  }

  public <T> Future<T> submit(Callable<T> task) {
    UserContext snapshot = copy(UserContext.current(), new UserContext());
    return pool.submit(() -> {
      copy(snapshot, UserContext.current());
      try {
        return task.call();
      } finally {
        UserContext.clear();
      }
    });
  }

  public Future<?> submit(Runnable task) {
    return submit(Executors.callable(task));
  }

  void shutdown() {
    pool.shutdownNow();
  }

  private static UserContext copy(UserContext from, UserContext to) {
    to.setBusinessContext(from.getBusinessContext());
    to.setUsername(from.getUsername());
    to.setEmail(from.getEmail());
    to.setFirstName(from.getFirstName());
    to.setLastName(from.getLastName());
    to.setContactNumber(from.getContactNumber());
    to.setToken(from.getToken());
    to.setAccessRoleSet(from.getAccessRoleSet() == null ? null : new HashSet<>(from.getAccessRoleSet()));
    to.getAttributes().putAll(from.getAttributes());
    return to;
  }
}
