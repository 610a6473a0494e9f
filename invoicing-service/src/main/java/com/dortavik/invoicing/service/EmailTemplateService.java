/*
 * Declares a lookup that fetches one email template by its code.
 */
package com.dortavik.invoicing.service;

import com.dortavik.finance.dto.EmailTemplateDTO;

public interface EmailTemplateService {

    EmailTemplateDTO getByCode(String code);
}
