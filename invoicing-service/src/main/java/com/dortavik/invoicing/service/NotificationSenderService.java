/*
 * Declares a single asynchronous email send built from a template and a content map.
 */
package com.dortavik.invoicing.service;

import com.dortavik.finance.dto.EmailTemplateDTO;
import com.dortavik.notification.common.dto.AttachmentDto;

import java.util.List;
import java.util.Map;

public interface NotificationSenderService {

    /**
     * The void return gives callers no result; recipient lists are any Iterable, and clazz is a
     * raw Class.
     */
    void notifyAsync(EmailTemplateDTO emailTemplate,
                     Map<String, Object> contentMap,
                     Iterable<String> recipientsTo,
                     Iterable<String> recipientsCc,
                     Iterable<String> recipientsBcc,
                     String remarksStr,
                     List<AttachmentDto> attachments,
                     Class clazz);

}
