/*
 * Exposes HTTP endpoints under /invoice/setting for saving a client's invoice setting, reading
 * that client's settings page by page, and listing the client's invoice templates. Each handler
 * delegates to the setting or template service. Only the save path does more: a saved setting
 * whose generation mode is AUTOMATIC and which carries a cron expression is handed to the
 * auto-invoicing scheduler as an in-memory task. The controller keeps no state beyond its injected
 * collaborators.
 */
package com.dortavik.invoicing.controller;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.dtos.InvoiceSettingDTO;
import com.dortavik.invoicing.dtos.InvoiceTemplateDTO;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.InvoiceGeneration;
import com.dortavik.invoicing.scheduler.AutoInvoicingScheduler;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.InvoiceTemplateService;

import io.swagger.annotations.ApiImplicitParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST API methods for {@link InvoiceSetting} operations.
 */
@RestController
@RequestMapping("/invoice/setting")
public class InvoiceSettingController {

  private static final Logger log = LoggerFactory.getLogger(InvoiceSettingController.class);

  private static final String AUTHORIZATION_KEY = "Authorization";
  /**
   * Name of the request header that Spring converts to a ServiceType for the save endpoint.
   */
  private static final String BUSINESS_HEADER_KEY = "Business";

  @Autowired
  private InvoiceSettingService invoiceSettingService;

  @Autowired
  private InvoiceTemplateService invoiceTemplateService;

  @Autowired
  private AutoInvoicingScheduler autoInvoicingScheduler;

  @RequestMapping(value = "", method = RequestMethod.POST)
  @ApiImplicitParam(name = "Authorization", value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<String> create(@RequestBody InvoiceSettingDTO invoiceSettingDTO,
                                 @RequestHeader(name = BUSINESS_HEADER_KEY) ServiceType serviceType) {
    // The setting is persisted before any scheduling, so a save that throws never reaches the
    // scheduler. The scheduler receives the entity the service returned rather than the request
    // DTO.
    InvoiceSetting invoiceSetting = this.invoiceSettingService.createInvoiceSetting(invoiceSettingDTO);
    // Both conditions are needed. An AUTOMATIC setting without a cron expression, or a setting
    // with any other generation mode, is saved but no task is submitted.
    if (invoiceSetting.getInvoiceGeneration().equals(InvoiceGeneration.AUTOMATIC) &&
        invoiceSetting.getCronExpression() != null) {
      log.info("auto invoicing enabled for client {} . cron expression is {} . Submitting as inMemory tasks",
          invoiceSetting.getClientCode(), invoiceSetting.getCronExpression());
      autoInvoicingScheduler.submitInmemoryTask(invoiceSetting);
    }
    // The same fixed message is returned whether or not a task was submitted, so the response does
    // not show whether scheduling happened.
    return new Response<String>("Request for invoice setting save/update successful.");
  }

  @RequestMapping(value = "", method = RequestMethod.GET)
  @ApiImplicitParam(name = "Authorization", value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public PaginatedResponse<InvoiceSettingDTO> getInvoiceSettings(@RequestParam(name = "clientCode") String clientCode,
                                                                  @RequestParam(value = "page", defaultValue = "1") Integer page,
                                                                  @RequestParam(value = "size", defaultValue = "20") Integer size) {
    // page defaults to 1 and size to 20 when the query parameters are omitted. Both are passed to
    // the service unchanged, so the service decides how page 1 maps to an offset.
    return this.invoiceSettingService.getPaginatedInvoiceSettings(clientCode, page, size);
  }

  @RequestMapping(value = "/template", method = RequestMethod.GET)
  @ApiImplicitParam(name = "Authorization", value = "Authorization Key",
      required = true, dataType = "string", paramType = "header")
  public Response<List<InvoiceTemplateDTO>> getTemplateNames(@RequestParam(name = "clientCode") String clientCode,
                                                            @RequestParam(name = "serviceType") ServiceType serviceType) {
    return new Response<>(this.invoiceTemplateService.getByClientCode(clientCode));
  }

}
