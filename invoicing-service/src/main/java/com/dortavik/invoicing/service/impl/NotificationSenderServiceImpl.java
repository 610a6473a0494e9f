/*
 * Sends a templated email on a background executor instead of on the calling thread. notifyAsync
 * builds fresh To, Cc and Bcc lists and wraps them with the template, parameters and attachments
 * in a NotificationSender task. The task is submitted to an executor looked up by the caller's
 * class name. When run, the task calls the inherited sendEmail. Failures at that point are only
 * logged, so after a successful submit the caller never sees a delivery error.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.concurrent.ContextAwareExecutorFactory;
import com.dortavik.finance.dto.EmailTemplateDTO;
import com.dortavik.finance.service.AbstractNotificationService;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.NotificationSenderService;
import com.dortavik.notification.client.service.NotificationService;
import com.dortavik.notification.common.dto.AttachmentDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class NotificationSenderServiceImpl extends AbstractNotificationService implements NotificationSenderService {

    @Autowired
    private ContextAwareExecutorFactory executorFactory;

    @Value("${dev.team.notifications.enabled}")
    private boolean devTeamNotificationsEnabled;

    @Value("${dev.team.emails}")
    private String devTeamListString;

    /**
     * The notification client goes to the parent class, which supplies the sendEmail method the
     * background task calls.
     */
    public NotificationSenderServiceImpl(NotificationService notificationService) {
        super(notificationService);
    }

    @Override
    public void notifyAsync(EmailTemplateDTO emailTemplateDTO, Map<String, Object> paramMap, Iterable<String> sendToUserList,
            Iterable<String> copyToUserList, Iterable<String> bccUserList, String remarksStr, List<AttachmentDto> attachments,
            Class clazz) {
        // Fresh lists decouple the queued task from the caller's iterables, which may change or be
        // single-pass before the task runs.
        List<String> finalSendToUserList = new ArrayList<>();
        List<String> finalCopyToUserList = new ArrayList<>();
        List<String> finalBccUserList = new ArrayList<>();

        // With the flag on, the real To recipients are replaced by the configured list, while Cc
        // and Bcc still pass through. For example "a@x,b@x" gives two entries; split does not
        // trim, so "a@x, b@x" keeps a leading space on the second.
        if (devTeamNotificationsEnabled) {
            finalSendToUserList.addAll(Arrays.asList(devTeamListString.split(",")));
        } else {
            // Must be non-null when the flag is off, since unlike the Cc and Bcc lists it is not
            // checked.
            sendToUserList.forEach(finalSendToUserList::add);
        }

        if (copyToUserList != null) {
            copyToUserList.forEach(finalCopyToUserList::add);
        }
        if (bccUserList != null) {
            bccUserList.forEach(finalBccUserList::add);
        }

        try {
            // clazz must be non-null because its name picks the executor. The method returns once
            // the task is queued, before any mail is sent.
            executorFactory.getExecutor(clazz.getName())
                    .submit(new NotificationSender(this, emailTemplateDTO, paramMap, finalSendToUserList, finalCopyToUserList,
                            finalBccUserList, attachments, remarksStr));
        } catch (Exception e) {
            // Submission failures (for example a rejected task) are rethrown, so the caller learns
            // the mail was not queued.
            log.error("Notification sending failed for {}", remarksStr, e);
            throw new InvoicingException("Notification sending failed for " + remarksStr, e);
        }
    }

    @AllArgsConstructor
    public static class NotificationSender implements Runnable {

        private NotificationSenderServiceImpl notificationSenderService;

        private EmailTemplateDTO emailTemplateDTO;

        private Map<String, Object> paramMap;

        private List<String> sendToUserList;

        private List<String> copyToUserList;

        private List<String> bccUserList;

        private List<AttachmentDto> attachments;

        private String remarksStr;

        @Override
        public void run() {
            try {
                // Runs on the executor thread; the sixth sendEmail argument is passed as null.
                notificationSenderService
                        .sendEmail(emailTemplateDTO, paramMap, sendToUserList, copyToUserList, bccUserList, null, attachments);
            } catch (Exception e) {
                // Logged at info with the full stack trace and swallowed, so the executor thread
                // carries on.
                log.info("Send Notification failed for {}, error: {}", remarksStr, ExceptionUtils.getFullStackTrace(e));
            }
        }
    }
}
