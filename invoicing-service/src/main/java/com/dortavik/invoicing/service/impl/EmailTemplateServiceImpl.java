/*
 * Fetches an email template row by its code from the repository and maps it to the shared
 * EmailTemplateDTO. The mapping copies body, sender, subject and reply-to list, and stores the
 * row's code as templateCode.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.dto.EmailTemplateDTO;
import com.dortavik.invoicing.entity.mysql.EmailTemplate;
import com.dortavik.invoicing.repository.mysql.EmailTemplateRepository;
import com.dortavik.invoicing.service.EmailTemplateService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailTemplateServiceImpl implements EmailTemplateService {

  private static final Logger log = LoggerFactory.getLogger(EmailTemplateServiceImpl.class);

  @Autowired
  private EmailTemplateRepository emailTemplateRepository;

  @Override
  public EmailTemplateDTO getByCode(String code) {
    // A code with no matching row yields null from convertTo rather than an exception.
    return convertTo(emailTemplateRepository.findByCode(code));
  }

  /**
   * Null input returns null, so callers of getByCode must handle a missing template.
   */
  private EmailTemplateDTO convertTo(EmailTemplate source) {
    if (source != null) {
      return EmailTemplateDTO.builder()
          .body(source.getBody())
          .fromEmail(source.getFromEmail())
          .subject(source.getSubject())
          .replyToEmailList(source.getReplyToEmailList())
          .templateCode(source.getCode())
          .build();
    }
    return null;
  }
}
