/*
 * Scheduled-task handler registered under the bean name zoomCorporateInvoicingHandler. Its call
 * method reads a taskId from the current UserContext attributes, logs it and returns a new
 * Response. It does nothing else, and none of the injected repository, engine or component service
 * is called.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskHandler;
import com.dortavik.invoicing.repository.mongo.ZoomCorporateInvoicingTaskRepository;
import com.dortavik.invoicing.service.InvoiceComponentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("zoomCorporateInvoicingHandler")
@Deprecated
public class ZoomCorporateInvoicingHandler implements ScheduleTaskHandler {
  private static final Logger log = LoggerFactory.getLogger(ZoomCorporateInvoicingHandler.class);

  @Autowired
  private ZoomCorporateInvoicingTaskRepository zoomCorporateInvoicingTaskRepository;

  @Autowired
  private ZoomCorporateInvoicingEngine zoomCorporateInvoicingEngine;

  @Autowired
  private InvoiceComponentService invoiceComponentService;

  @Override
  public Response call() throws Exception {
    // The taskId attribute is cast to String, so a value of another type throws
    // ClassCastException.
    String taskId = (String)UserContext.current().getAttributes().get("taskId");
    log.info("Inside zoomCorporateInvoicingHandler, executing task {}", taskId);
    return new Response();
  }
}
