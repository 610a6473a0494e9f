// Stand-in for the finance library's AbstractNotificationService: renders an e-mail template's subject
// and body with Velocity and hands the mail to the NotificationService.
package com.dortavik.finance.service;

import com.dortavik.finance.dto.EmailTemplateDTO;
import com.dortavik.notification.client.service.NotificationService;
import com.dortavik.notification.common.dto.AttachmentDto;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.log.NullLogChute;

public abstract class AbstractNotificationService {

  private final NotificationService notificationService;
  private final VelocityEngine velocityEngine = new VelocityEngine();

  protected AbstractNotificationService(NotificationService notificationService) {
    this.notificationService = notificationService;
    velocityEngine.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, NullLogChute.class.getName());
    velocityEngine.init();
  }

  // replyTo, when given, replaces the template's reply-to list
  public void sendEmail(EmailTemplateDTO template, Map<String, Object> params, List<String> to, List<String> cc,
      List<String> bcc, String replyTo, List<AttachmentDto> attachments) throws IOException {
    VelocityContext context = new VelocityContext(params == null ? new HashMap<>() : new HashMap<>(params));
    notificationService.sendEmail(template.getFromEmail(), to, cc, bcc,
        replyTo == null ? template.getReplyToEmailList() : replyTo,
        render(template.getSubject(), context, template.getTemplateCode()),
        render(template.getBody(), context, template.getTemplateCode()), attachments);
  }

  private String render(String text, VelocityContext context, String name) {
    StringWriter out = new StringWriter();
    velocityEngine.evaluate(context, out, name, text);
    return out.toString();
  }
}
