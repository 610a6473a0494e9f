/*
 * Saves an AUTOMATIC, PERTRIP setting for ORB01 and checks that it is stored with a daily-midnight
 * cron. It then resubmits the setting to the in-memory scheduler with an every-second cron and
 * waits until the unbilled trip TRP-4001 has been invoiced. The finally resubmits the stored cron,
 * so the fast task does not keep firing during later tests.
 */
package com.dortavik.invoicing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.repository.mysql.InvoiceSettingRepository;
import com.dortavik.invoicing.scheduler.AutoInvoicingScheduler;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/** An AUTOMATIC invoice setting invoices the client's unbilled trips when its schedule fires. */
class AutoInvoicingTest extends ServiceTest {

  @Autowired
  private InvoiceSettingRepository settings;

  @Autowired
  private AutoInvoicingScheduler scheduler;

  @Test
  void automaticSettingInvoicesTheUnbilledTripsWhenItsScheduleFires() throws Exception {
    long templateId = call(HttpMethod.GET, "/invoice/setting/template?clientCode=ORB01&serviceType=PRIME", null, "PRIME")
        .getBody().get("response").get(0).get("invoiceTemplateId").asLong();
    String body = "{\"clientCode\":\"ORB01\",\"serviceType\":\"PRIME\",\"gstApplicability\":\"ORIGIN\","
        + "\"invoiceGeneration\":\"AUTOMATIC\",\"repeatsType\":\"PERTRIP\",\"podRequired\":false,\"invoiceTemplateId\":" + templateId + "}";
    assertEquals(200, call(HttpMethod.POST, "/invoice/setting", body, "PRIME").getStatusCodeValue());
    InvoiceSetting setting = settings.findByClientCode("ORB01");
    // Spring's six cron fields are second, minute, hour, day, month and weekday, so this fires at
    // 00:00:00 every day.
    assertEquals("0 0 0 * * *", setting.getCronExpression());

    // The setting's own schedule fires at midnight; the same setting with an every-second
    // schedule is submitted instead, and resubmitting the stored one cancels it again.
    String cron = setting.getCronExpression();
    setting.setCronExpression("* * * * * *");
    scheduler.submitInmemoryTask(setting);
    try {
      // Passes once exactly one invoice lists TRP-4001, which shows the fast schedule ran at least
      // once.
      assertTrue(await(90, () -> call(HttpMethod.GET, "/invoice/trip/TRP-4001", null, "PRIME")
          .getBody().get("response").size() == 1));
    } finally {
      setting.setCronExpression(cron);
      scheduler.submitInmemoryTask(setting);
    }
    // The trip's invoice must carry 47000 before tax.
    assertEquals(47000, call(HttpMethod.GET, "/invoice/trip/TRP-4001", null, "PRIME")
        .getBody().get("response").get(0).get("preTaxAmount").asInt());
  }
}
