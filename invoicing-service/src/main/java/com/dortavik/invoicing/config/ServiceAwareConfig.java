/*
 * Runs an intercepted call inside a transaction. When the caller has a business context, it first
 * enables a Hibernate filter on the current session that restricts queries by that context.
 */
package com.dortavik.invoicing.config;

import com.dortavik.finance.context.UserContext;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.aspectj.lang.ProceedingJoinPoint;
import org.hibernate.Filter;
import org.hibernate.Session;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ServiceAwareConfig {

  @PersistenceContext(unitName = "entityManagerFactory")
  private EntityManager entityManager;


  @Transactional
  public Object execute(ProceedingJoinPoint pjp) throws Throwable {
    // Restrict queries to the caller's business context when one is set
    if (UserContext.current().getBusinessContext() != null) {
      Session session = entityManager.unwrap(Session.class);
      Filter filter = session.enableFilter("serviceTypeFilter");
      // The context's toString value is the filter parameter.
      filter
          .setParameter("service_type", UserContext.current().getBusinessContext().toString());
    }
    // The filter is set before proceeding so the intercepted method's queries run under it.
    return pjp.proceed();
  }
}
