/*
 * Scheduled-task handler, marked @Deprecated, whose call reads the "taskId" attribute from the
 * current UserContext, logs it and returns a new Response. It invokes none of its injected
 * repository, engine or component service.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskHandler;
import com.dortavik.invoicing.repository.mongo.PrimeInvoicingTaskRepository;
import com.dortavik.invoicing.service.InvoiceComponentService;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service("primeInvoicingHandler")
@Deprecated
public class PrimeInvoicingHandler implements ScheduleTaskHandler {

  @Autowired
  private PrimeInvoicingTaskRepository primeInvoicingTaskRepository;

  @Autowired
  private PrimeInvoicingEngine primeInvoicingEngine;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Override
  public Response call( ) {
    // The cast assumes the attribute is a String; a missing key just logs null.
    String taskId = (String) UserContext.current().getAttributes().get("taskId");
    log.info("Inside primeInvoicingHandler, executing task {}", taskId);
    return new Response();
  }

}
