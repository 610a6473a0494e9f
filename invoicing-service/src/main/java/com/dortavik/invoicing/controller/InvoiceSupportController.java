/*
 * Offers support endpoints under /support/invoice that force regeneration and upload of an invoice
 * PDF, force an invoice email, and reset a scheduled task's execution count. Each handler wraps
 * its single service call in a catch-all. Any exception is logged with its full stack trace and
 * turned into a response with a null payload, code 400 and the exception message, instead of
 * reaching Spring's error handling.
 */
package com.dortavik.invoicing.controller;

import com.dortavik.finance.dto.ScheduleTaskDto;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.scheduleTask.ScheduleTaskService;
import com.dortavik.invoicing.dtos.EmailRequestDTO;
import com.dortavik.invoicing.service.InvoiceService;

import io.swagger.annotations.ApiImplicitParam;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/support/invoice")
public class InvoiceSupportController {

  private static final Logger logger = LoggerFactory.getLogger(InvoiceSupportController.class);
  private static final String AUTHORIZATION_KEY = "Authorization";

  @Autowired
  private InvoiceService invoiceService;

  @Autowired
  private ScheduleTaskService scheduleTaskService;

  @RequestMapping(value = "/{invoiceNumber}/pdf",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<Boolean> generateAndUploadPdf(@PathVariable(name = "invoiceNumber") String invoiceNumber) {
    try {
      // The service's Boolean is returned as the payload as it is. A false result still comes back
      // as a normal response; only a thrown exception yields the 400.
      return new Response<>(invoiceService.forceGeneratePdfAndUpload(invoiceNumber));
    } catch (Exception e) {
      logger.error("Failed to create and upload pdf for invoice, error: {}", ExceptionUtils.getFullStackTrace(e));
      // e.getMessage() may be null, and string concatenation then appends the literal text null to
      // the message.
      return new Response<>(null, 400, "Failed to create and upload pdf for invoice: " + e.getMessage());
    }
  }

  @RequestMapping(value = "/{invoiceNumber}/email",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<Boolean> sendEmail(@PathVariable(name = "invoiceNumber") String invoiceNumber,
                                     @RequestBody EmailRequestDTO emailRequestDTO) {
    try {
      // The email request body is forwarded together with the invoice number from the path. The
      // number is also logged on failure, which identifies the invoice that failed.
      return new Response<>(invoiceService.forceSendEmail(invoiceNumber, emailRequestDTO));
    } catch (Exception e) {
      logger.error("Failed to send email invoice {}, error: {}", invoiceNumber, ExceptionUtils.getFullStackTrace(e));
      return new Response<>(null, 400, "Failed to send email for invoice: " + e.getMessage());
    }
  }

  @RequestMapping(value = "/scheduled/task",
      method = RequestMethod.POST)
  @ApiImplicitParam(name = AUTHORIZATION_KEY, value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<String> resetTaskExecutionCount(@RequestBody ScheduleTaskDto scheduleTaskDto) {
    try {
      scheduleTaskService.resetTaskExecutionCount(scheduleTaskDto);
      // SUCCESS is returned only when the reset call completes without throwing, because the
      // service returns no value to report.
      return new Response<>("SUCCESS");
    } catch (Exception e) {
      logger.error("Failed to reset retry attempts: {}, error: {}", scheduleTaskDto, ExceptionUtils.getFullStackTrace(e));
      return new Response<>(null, 400, "Failed to reset retry attempts: " + e.getMessage());
    }
  }

}
