// Stand-in for the notification service's client: instead of sending, writes each e-mail into its own
// folder under notification.outbox.dir, as mail.txt (headers, blank line, body) plus the attachment files.
package com.dortavik.notification.client.service;

import com.dortavik.notification.common.dto.AttachmentDto;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class NotificationService {

  @Value("${notification.outbox.dir:${java.io.tmpdir}/notification-outbox}")
  private String outboxDir;

  public void sendEmail(String from, List<String> to, List<String> cc, List<String> bcc, String replyTo,
      String subject, String body, List<AttachmentDto> attachments) throws IOException {
    Path mail = Files.createDirectories(Paths.get(outboxDir, System.currentTimeMillis() + "-" + UUID.randomUUID()));
    String text = "From: " + from + "\nTo: " + join(to) + "\nCc: " + join(cc) + "\nBcc: " + join(bcc)
        + "\nReply-To: " + replyTo + "\nSubject: " + subject + "\n\n" + body;
    Files.write(mail.resolve("mail.txt"), text.getBytes(StandardCharsets.UTF_8));
    if (attachments != null) {
      for (AttachmentDto attachment : attachments) {
        Files.write(mail.resolve(attachment.getName()), attachment.getData());
      }
    }
  }

  private static String join(List<String> addresses) {
    return addresses == null ? "" : String.join(", ", addresses);
  }
}
