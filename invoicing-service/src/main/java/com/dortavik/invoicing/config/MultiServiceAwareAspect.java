/*
 * Wraps every public, non-void method of any Spring Data repository bean in around advice that
 * hands the join point to ServiceAwareConfig.execute and returns its result in place of the
 * repository's.
 */
package com.dortavik.invoicing.config;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MultiServiceAwareAspect {

  @Autowired
  private ServiceAwareConfig serviceAwareConfig;

  /**
   * Matches method execution for all non-void returning method of any Repository
   */
  @Pointcut("execution(public !void org.springframework.data.repository.Repository+.*(..))")
  public void inDataLayer() {
  }

  /**
   * Whether and how the repository method proceeds is left to execute.
   */
  @Around("inDataLayer()")
  public Object around(final ProceedingJoinPoint point) throws Throwable {
    return serviceAwareConfig.execute(point);
  }
}
