/*
 * Serves a client's invoice templates from the single injected repository. It offers raw lookups
 * by client code and custom flag, and turns entities into DTOs that carry only the id, name and
 * custom flag. It also finds or creates the client's non-custom template and checks or fetches
 * templates by id. The one write happens when findOrCreateDortavikTemplate finds no non-custom
 * template and saves a standard one, so later lookups return it.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.dtos.InvoiceTemplateDTO;
import com.dortavik.invoicing.entity.mysql.InvoiceTemplate;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceTemplateRepository;
import com.dortavik.invoicing.service.InvoiceTemplateService;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InvoiceTemplateServiceImpl implements InvoiceTemplateService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceTemplateServiceImpl.class);

  @Autowired
  private InvoiceTemplateRepository invoiceTemplateRepository;

  @Override
  public List<InvoiceTemplate> findAllByClientCode(String clientCode) {
    return invoiceTemplateRepository.findAllByClientCode(clientCode);
  }

  @Override
  public List<InvoiceTemplate> findByClientCodeAndCustom(final String clientCode, final boolean isCustom) {
    return invoiceTemplateRepository.findByClientCodeAndIsCustom(clientCode, isCustom);
  }

  @Override
  public List<InvoiceTemplateDTO> getByClientCode(String clientCode) {
    // CollectionUtils.isEmpty treats null as empty, so a client with no templates gets an empty
    // list, never null.
    List<InvoiceTemplate> invoiceTemplates = findAllByClientCode(clientCode);
    List<InvoiceTemplateDTO> invoiceTemplateDTOS = Lists.newArrayList();
    if(CollectionUtils.isEmpty(invoiceTemplates)) {
      return invoiceTemplateDTOS;
    }
    for (InvoiceTemplate invoiceTemplate : invoiceTemplates) {
      invoiceTemplateDTOS.add(convert(invoiceTemplate));
    }
    return invoiceTemplateDTOS;
  }

  @Override
  public InvoiceTemplateDTO convert(InvoiceTemplate invoiceTemplate) {
    return InvoiceTemplateDTO.builder()
        .invoiceTemplateId(invoiceTemplate.getId())
        .invoiceTemplateName(invoiceTemplate.getInvoiceTemplateName())
        .isCustom(invoiceTemplate.isCustom())
        .build();
  }

  @Override
  public InvoiceTemplate findOrCreateDortavikTemplate(final String clientCode) {
    // Non-custom templates stand for the standard template; if several exist, the first one the
    // repository returns is used.
    List<InvoiceTemplate> invoiceTemplates =
        invoiceTemplateRepository.findByClientCodeAndIsCustom(clientCode, false);
    if(CollectionUtils.isEmpty(invoiceTemplates)) {
      // The new template is saved with isCustom false, which is exactly what the query above
      // matches, so the next call for this client returns this row instead of creating another.
      return invoiceTemplateRepository.save(InvoiceTemplate.builder()
          .invoiceTemplateName("Standard Invoice Template")
          .fileName("GSTInvoiceTemplate.vm")
          .clientCode(clientCode)
          .isCustom(false)
          .build());
    } else {
      return invoiceTemplates.get(0);
    }
  }

  @Override
  public boolean isInvoiceTemplateValid(final Long invoiceTemplateId, final String clientCode,
      final ServiceType serviceType) {
    // The method never returns false: it returns true only when the template exists and its client
    // code and service type both match, and otherwise throws. clientCode and serviceType must be
    // non-null because equals is called on them.
    InvoiceTemplate invoiceTemplate = invoiceTemplateRepository.findById(invoiceTemplateId).orElse(null);
    if(invoiceTemplate != null && clientCode.equals(invoiceTemplate.getClientCode())
        && serviceType.equals(invoiceTemplate.getServiceType())) {
      return true;
    } else {
      throw new InvoicingException("Could not find Invoice Template.");
    }
  }

  @Override
  public InvoiceTemplate getById(final Long invoiceTemplateId) {
    // Optional.get throws NoSuchElementException when no template has this id.
    return invoiceTemplateRepository.findById(invoiceTemplateId).get();
  }
}
