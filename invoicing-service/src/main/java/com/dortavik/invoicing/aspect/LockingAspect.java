/*
 * Runs every method annotated with @Locks only while it holds Hazelcast cluster locks. For each
 * @Lock it evaluates the key expression against the call's arguments, replaces unsafe characters,
 * prefixes the namespace and calls tryLock with a timeout. The method proceeds only if every
 * listed lock was obtained. The finally block releases whatever was acquired, whether the call
 * succeeds, fails or never starts. @Order(1) puts this aspect ahead of aspects with a higher order
 * value.
 */
package com.dortavik.invoicing.aspect;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.dortavik.invoicing.annotation.Lock;
import com.dortavik.invoicing.annotation.Locks;
import com.dortavik.invoicing.enums.LockNamespace;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.utils.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Aspect
@Order(1)
public class LockingAspect {

  private static final Logger log = LoggerFactory.getLogger(LockingAspect.class);

  private static final String NAMESPACE_KEY_SEPARATOR = "/";
  private static final long DEFAULT_TIMEOUT_SECONDS = 60L;

  @Autowired private HazelcastInstance hazelcastInstance;

  @Around("execution(* *(..)) && @annotation(locksAnnotation)")
  public Object executeAfterLock(ProceedingJoinPoint pjp, Locks locksAnnotation) throws Throwable {
    // Key expressions see the method's argument array under the name "args" and nothing else.
    Map<String, Object> contextParams = new HashMap<>(1);
    contextParams.put("args", pjp.getArgs());

    int numLocks = locksAnnotation.value().length;

    List<ILock> locksTaken = new ArrayList<>();
    try {

      for (Lock lockAnnotation : locksAnnotation.value()) {
        // A key that evaluates to null aborts the call; any locks taken earlier in the loop are
        // still released by the finally block.
        Object lockKeyObj = Expression.compile(lockAnnotation.key()).evaluate(contextParams);
        if (lockKeyObj == null) {
          throw new InvoicingException("Failed to evaluate lock expression");
        }

        String originalLockKey = lockKeyObj.toString();
        // Every character other than a letter, digit or underscore becomes '_', so "ACME-01/2"
        // turns into "ACME_01_2". As a result, keys that differ only in such characters share one
        // lock.
        String key = originalLockKey.replaceAll("[^a-zA-Z0-9_]", "_");
        if (!key.equals(originalLockKey)) {
          log.info("Modified lockKey to: {} from: {}", key, originalLockKey);
        }

        // Adding the namespace prefix keeps equal keys in different namespaces on separate locks.
        String lockKey = prepareLockKey(lockAnnotation.ns(), key);
        ILock lock = hazelcastInstance.getLock(lockKey);

        long timeout = lockAnnotation.timeoutInSeconds();
        if (timeout == Long.MIN_VALUE) {
          timeout = DEFAULT_TIMEOUT_SECONDS;
        }

        log.info("Acquiring lock on key: {} with timeout: {} sec", lockKey, timeout);
        long start = System.currentTimeMillis();
        // A timed-out tryLock does not stop the loop, so the remaining locks are still attempted
        // and waited for before the count check below fails.
        if (lock.tryLock(timeout, TimeUnit.SECONDS)) {
          log.info("Lock acquired on key: {} in {} millis", lockKey, System.currentTimeMillis() - start);
          locksTaken.add(lock);
        }
      }

      // The lock count must equal the number of annotations, otherwise the call is rejected
      // without running the method.
      if (locksTaken.size() != numLocks) {
        log.error("Failed to obtain all locks for request");
        throw new InvoicingException("Failed to obtain all locks.");
      }

      return pjp.proceed();
    } finally {
      // Only locks that were actually acquired are unlocked, so nothing is released that this
      // thread does not hold.
      for (ILock lock : locksTaken) {
        lock.unlock();
        log.info("Released lock on path {}", lock.getName());
      }
    }
  }

  private String prepareLockKey(LockNamespace lockNamespace, String key) {
    // Builds the namespace's string form plus "/" plus the sanitized key, for example
    // "<namespace>/ACME_01_2".
    return lockNamespace + NAMESPACE_KEY_SEPARATOR + key;
  }
}
