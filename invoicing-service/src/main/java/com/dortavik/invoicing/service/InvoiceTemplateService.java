package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.dtos.InvoiceTemplateDTO;
import com.dortavik.invoicing.entity.mysql.InvoiceTemplate;

import java.util.List;

public interface InvoiceTemplateService {

    List<InvoiceTemplate> findAllByClientCode(String clientCode);

    /**
     * custom separates templates made for this client from the shared ones.
     */
    List<InvoiceTemplate> findByClientCodeAndCustom(String clientCode, boolean custom);

    List<InvoiceTemplateDTO> getByClientCode(String clientCode);

    InvoiceTemplateDTO convert(InvoiceTemplate invoiceTemplate);

    /**
     * Returns the shared template for the given client, creating it if it is not there yet.
     */
    InvoiceTemplate findOrCreateDortavikTemplate(String clientCode);

    /**
     * Checks that the template may be used for this client and service type.
     */
    boolean isInvoiceTemplateValid(Long templateId, String clientCode, ServiceType serviceType);

    InvoiceTemplate getById(Long id);
}
