/*
 * Stores and serves one invoice setting per client code, covering annexure, template, GST,
 * display, auto-invoicing schedule and billing-cycle options. Both write paths, the DTO-driven
 * create-or-update and the CMS sync, finish in updateAsDetachedEntity, which copies the values
 * into a new entity carrying the old id and saves that copy. The business context from UserContext
 * decides the service type and which external billing client hears about GST changes. A GST change
 * moves the setting to IN_PROCESS, and markInvoiceSettingProcessed later sets it back to
 * PROCESSED. Read methods return entities, paged DTOs, GST details, or the AUTOMATIC settings for
 * the scheduler.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.utils.EncryptionUtils;
import com.dortavik.invoicing.client.PrimeBillingClient;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.cron.CronCreator;
import com.dortavik.invoicing.cron.RepeatsType;
import com.dortavik.invoicing.dtos.GstApplicabilityDTO;
import com.dortavik.invoicing.dtos.InvoiceSettingDTO;
import com.dortavik.invoicing.dtos.InvoiceSettingSyncDTO;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.InvoiceTemplate;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.enums.InvoiceGeneration;
import com.dortavik.invoicing.enums.InvoiceSettingStatus;
import com.dortavik.invoicing.enums.MonthlySegregation;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.repository.mysql.InvoiceSettingRepository;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.InvoiceSettingService;
import com.dortavik.invoicing.service.InvoiceTemplateService;
import com.dortavik.invoicing.service.StateCacheService;
import com.dortavik.meta.dtos.StateDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean; every write method depends on UserContext.current() carrying a business
 * context.
 */
@Slf4j
@Service
public class InvoiceSettingServiceImpl implements InvoiceSettingService {

  @Autowired
  private InvoiceSettingRepository invoiceSettingRepository;

  @Autowired
  private InvoiceTemplateService invoiceTemplateService;

  @Autowired
  private StateCacheService stateCacheService;

  @Autowired
  private ClientService clientService;

  /**
   * The two billing clients are called only when GST settings change, chosen by business context
   * in createInvoiceSetting.
   */
  @Autowired
  private PrimeBillingClient primeBillingClient;

  @Autowired
  private CronCreator cronCreator;

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  /**
   * Salt from configuration, used with EncryptionUtils.hexEncode to encode the client code sent
   * alongside it to the billing clients.
   */
  @Value("${prime.billing.feign.salt}")
  private String salt;

  @Override
  public PaginatedResponse<InvoiceSettingDTO> getPaginatedInvoiceSettings(String clientCode, int pageNumber, int size) {

    // Clamps the paging inputs: a page below 1 becomes 1, and a size outside 1..MAX_PAGE_SIZE
    // becomes DEFAULT_PAGE_SIZE; for example, page 0 with size 0 becomes page 1 with the default
    // size.
    pageNumber = pageNumber < 1 ? 1 : pageNumber;
    size = size >= 1 && size <= Constants.MAX_PAGE_SIZE ? size : Constants.DEFAULT_PAGE_SIZE;

    List<InvoiceSetting> invoiceSettings;
    if(clientCode == null){
      // PageRequest is zero-based, so page 1 here asks for index 0; a null client code pages over
      // every client's setting.
      invoiceSettings = invoiceSettingRepository.findAll(new PageRequest(pageNumber - 1, size)).getContent();
    } else {
      invoiceSettings = invoiceSettingRepository.findByClientCode(clientCode,new PageRequest(pageNumber - 1, size));
    }

    // count is the number of rows on this page, not a total across all pages.
    int count = invoiceSettings.size();
    if(count > 0) {
      // Each row costs a client lookup and possibly a state lookup inside convert(InvoiceSetting).
      List<InvoiceSettingDTO> invoiceSettingDTOS = convert(invoiceSettings);
      return new PaginatedResponse(invoiceSettingDTOS, count, pageNumber, size);
    }

    return new PaginatedResponse(new ArrayList<>(), count, pageNumber, size);
  }

  @Override
  @Transactional
  public InvoiceSetting createInvoiceSetting(InvoiceSettingDTO invoiceSettingDTO) {
    // Throws InvoicingException on any failed rule; its boolean result is not used.
    isInvoiceSettingDtoValid(invoiceSettingDTO);

    BusinessContext context = UserContext.current().getBusinessContext();
    String clientCode = invoiceSettingDTO.getClientCode();

    // At most one setting per client is assumed: an existing one is updated in place, otherwise a
    // new one is built and saved directly.
    InvoiceSetting invoiceSetting = invoiceSettingRepository.findByClientCode(invoiceSettingDTO.getClientCode());
    if (invoiceSetting == null) {
      return invoiceSettingRepository.save(convertToInvoiceSettingOnCreation(invoiceSettingDTO));
    }

    // When isCustomAnnexure is null, the annexure code and name are cleared, whatever the DTO
    // sends.
    invoiceSetting.setAnnexureCode(invoiceSettingDTO.getIsCustomAnnexure() == null ? null : invoiceSettingDTO.getAnnexureCode());
    invoiceSetting.setAnnexureName(invoiceSettingDTO.getIsCustomAnnexure() == null ? null : invoiceSettingDTO.getAnnexureName());
    invoiceSetting.setIsCustomAnnexure(invoiceSettingDTO.getIsCustomAnnexure());
    // The template is looked up by id again here, after isInvoiceTemplateValid has checked it
    // during validation.
    invoiceSetting.setInvoiceTemplate(invoiceTemplateService.getById(invoiceSettingDTO.getInvoiceTemplateId()));

    // Anything other than true, including null, becomes false.
    invoiceSetting.setDisplayClientLegalName(Boolean.TRUE.equals(invoiceSettingDTO.getDisplayClientLegalName()));
    invoiceSetting.setDisplayInvoicePeriod(Boolean.TRUE.equals(invoiceSettingDTO.getDisplayInvoicePeriod()));

    invoiceSetting.setInvoiceGeneration(invoiceSettingDTO.getInvoiceGeneration());
    invoiceSetting.setMinUnitsToBill(invoiceSettingDTO.getMinUnitsToBill());
    invoiceSetting.setMaxUnitsToBill(invoiceSettingDTO.getMaxUnitsToBill());
    invoiceSetting.setMonthlySegregation(invoiceSettingDTO.getMonthlySegregation());

    // Schedule fields and the cron expression are written only for AUTOMATIC; switching to another
    // mode leaves any earlier schedule values stored on the entity.
    if (InvoiceGeneration.AUTOMATIC.equals(invoiceSetting.getInvoiceGeneration())) {
      invoiceSetting.setRepeatsType(RepeatsType.getRepeatsType(invoiceSettingDTO.getRepeatsType()));
      invoiceSetting.setMonth(invoiceSettingDTO.getMonth());
      invoiceSetting.setDom(invoiceSettingDTO.getDom());
      invoiceSetting.setDow(invoiceSettingDTO.getDow());
      String cronExp =
          cronCreator.createCronExpression(
              invoiceSettingDTO.getRepeatsType(), invoiceSettingDTO.getMonth(),
              invoiceSettingDTO.getDom(), invoiceSettingDTO.getDow());
      invoiceSetting.setCronExpression(cronExp);
    }

    // Built from the incoming values, so the billing service receives the new applicability name
    // and state, not the stored ones.
    GstApplicabilityDTO updatedGstApplicability =
        GstApplicabilityDTO.builder()
            .gstApplicability(invoiceSettingDTO.getGstApplicability().name())
            .state(invoiceSettingDTO.getGstStateIsoCode())
            .build();

    // A reset is triggered when the applicability type changes, or when it stays FIXED but the
    // state ISO code differs; for example, FIXED with one state to FIXED with another triggers it,
    // while ORIGIN to ORIGIN does not.
    if (!invoiceSettingDTO.getGstApplicability().equals(invoiceSetting.getGstApplicability())
        || (GstApplicability.FIXED.equals(invoiceSetting.getGstApplicability())
        && !invoiceSetting.getGstStateIsoCode().equals(invoiceSettingDTO.getGstStateIsoCode()))) {
      log.info("Updating GST applicability settings for client {}, hitting prime billing now.", clientCode);
      // Status becomes IN_PROCESS for every context, although only the PRIME, GREEN and
      // ZOOM_CORPORATE cases below make a call; markInvoiceSettingProcessed sets it back to
      // PROCESSED.
      invoiceSetting.setStatus(InvoiceSettingStatus.IN_PROCESS);
      switch (context) {
        case PRIME:
        case GREEN:
          // The remote reset runs before the new GST values are saved, so the stored applicability
          // still holds the old values while the call is made.
          primeBillingClient.resetTripBookBillingAddressesForClient(
              context.name(),
              clientCode,
              EncryptionUtils.hexEncode(clientCode, salt),
              updatedGstApplicability);
          break;
        case ZOOM_CORPORATE:
          zoomBillingClient.resetCnBookBillingAddressesForClient(
              context.name(),
              clientCode,
              EncryptionUtils.hexEncode(clientCode, salt),
              updatedGstApplicability);
          break;
      }
    }
    // The GST fields are overwritten after the comparison above, because that comparison needs the
    // old values.
    invoiceSetting.setGstApplicability(invoiceSettingDTO.getGstApplicability());
    invoiceSetting.setGstStateIsoCode(invoiceSettingDTO.getGstStateIsoCode());
    invoiceSetting.setPodRequired(Boolean.TRUE.equals(invoiceSettingDTO.getPodRequired()));

    // Keeps the service type already stored on the setting; the create path uses
    // convertToInvoiceSettingOnCreation and never reaches this line.
    return updateAsDetachedEntity(invoiceSetting, invoiceSetting.getServiceType());
  }

  @Override
  @Transactional
  public InvoiceSetting createOrUpdateCmsSync(InvoiceSettingSyncDTO invoiceSettingSyncDTO) {

    BusinessContext context = UserContext.current().getBusinessContext();
    String clientCode = invoiceSettingSyncDTO.getClientCode();

    // Rejects an empty client code or a missing business context before any lookup.
    this.isRequestValid(clientCode, context);

    ServiceType serviceType = null;
    try {
      // The service type is the enum constant with the same name as the business context; if none
      // matches, the error is logged and serviceType stays null, which is what gets saved.
      serviceType = ServiceType.valueOf(context.name());
    } catch (Exception e) {
      log.error("Error while creating enum from string: {}",context.name());
      log.error(ExceptionUtils.getFullStackTrace(e));
    }

    InvoiceSetting invoiceSetting = invoiceSettingRepository.findByClientCode(invoiceSettingSyncDTO.getClientCode());

    // Runs for both new and existing settings, so the default template is found or created even
    // when the client keeps a custom template.
    InvoiceTemplate invoiceTemplate = invoiceTemplateService.findOrCreateDortavikTemplate(invoiceSettingSyncDTO.getClientCode());

    if (invoiceSetting == null) {
      // A new setting from CMS starts as MANUAL, ORIGIN GST, PROCESSED, showing the legal name but
      // not the invoice period, with the default annexure code and name. isCustomAnnexure is false
      // when the sync sends a value and null when it sends none.
      invoiceSetting =
          InvoiceSetting.builder()
              .clientCode(invoiceSettingSyncDTO.getClientCode())
              .isCustomAnnexure(invoiceSettingSyncDTO.getIsCustomAnnexure() == null ? null : false)
              .displayClientLegalName(Boolean.TRUE)
              .displayInvoicePeriod(Boolean.FALSE)
              .annexureName("Dortavik Default Template")
              .annexureCode("DORTAVIK_DEFAULT_TEMPLATE")
              .invoiceTemplate(invoiceTemplate)
              .gstApplicability(GstApplicability.ORIGIN)
              .status(InvoiceSettingStatus.PROCESSED)
              .podRequired(invoiceSettingSyncDTO.getPodRequired())
              .invoiceGeneration(InvoiceGeneration.MANUAL)
              .billingCycle(invoiceSettingSyncDTO.getBillingCycle())
              .build();
    } else {
      log.info("Updating settings for client {}", clientCode);
      // Existing settings switch to the default template only when the sync says the client's
      // template is not custom.
      if (!invoiceSettingSyncDTO.isCustomInvoiceTemplate()) {
        invoiceSetting.setInvoiceTemplate(invoiceTemplate);
      }
      // When the stored and incoming annexure flags differ: a null stored flag becomes false; a
      // null incoming flag clears the stored one; otherwise the flag is reset to false and the
      // annexure falls back to the default code and name.
      if (invoiceSetting.getIsCustomAnnexure() != invoiceSettingSyncDTO.getIsCustomAnnexure()) {
        if (invoiceSetting.getIsCustomAnnexure() == null) {
          invoiceSetting.setIsCustomAnnexure(false);
        } else if (invoiceSettingSyncDTO.getIsCustomAnnexure() == null) {
          invoiceSetting.setIsCustomAnnexure(null);
        } else {
          invoiceSetting.setIsCustomAnnexure(false);
          invoiceSetting.setAnnexureCode("DORTAVIK_DEFAULT_TEMPLATE");
          invoiceSetting.setAnnexureName("Dortavik Default Template");
        }
      }
      invoiceSetting.setPodRequired(invoiceSettingSyncDTO.getPodRequired());
      invoiceSetting.setBillingCycle(invoiceSettingSyncDTO.getBillingCycle());
    }

    // CMS sync writes the service type taken from the current context, not the one stored on the
    // setting.
    invoiceSetting = updateAsDetachedEntity(invoiceSetting, serviceType);

    return invoiceSetting;
  }

  /**
   * Copies every listed field into a new builder-made entity, then sets id, createdAt and
   * createdBy so that save writes to the existing row. Any field not listed in the builder is left
   * unset on the copy and is saved that way. The returned object is the saved copy, not the
   * argument.
   */
  private InvoiceSetting updateAsDetachedEntity(InvoiceSetting invoiceSetting, ServiceType serviceType) {

    InvoiceSetting copyInvoiceSetting =
        InvoiceSetting.builder()
            .gstApplicability(invoiceSetting.getGstApplicability())
            .gstStateIsoCode(invoiceSetting.getGstStateIsoCode())
            .invoiceTemplate(invoiceSetting.getInvoiceTemplate())
            .annexureCode(invoiceSetting.getAnnexureCode())
            .annexureName(invoiceSetting.getAnnexureName())
            .clientCode(invoiceSetting.getClientCode())
            .displayClientLegalName(invoiceSetting.getDisplayClientLegalName())
            .displayInvoicePeriod(invoiceSetting.getDisplayInvoicePeriod())
            .isCustomAnnexure(invoiceSetting.getIsCustomAnnexure())
            .status(invoiceSetting.getStatus())
            .invoiceGeneration(invoiceSetting.getInvoiceGeneration())
            .minUnitsToBill(invoiceSetting.getMinUnitsToBill())
            .maxUnitsToBill(invoiceSetting.getMaxUnitsToBill())
            .monthlySegregation(invoiceSetting.getMonthlySegregation())
            .podRequired(invoiceSetting.getPodRequired())
            .invoiceGeneration(invoiceSetting.getInvoiceGeneration())
            .billingCycle(invoiceSetting.getBillingCycle())
            .repeatsType(invoiceSetting.getRepeatsType())
            .month(invoiceSetting.getMonth())
            .dom(invoiceSetting.getDom())
            .dow(invoiceSetting.getDow())
            .cronExpression(invoiceSetting.getCronExpression())
            .build();

    // The service type comes from the caller, so the create path and the CMS sync can supply
    // different sources.
    copyInvoiceSetting.setServiceType(serviceType);
    copyInvoiceSetting.setId(invoiceSetting.getId());
    copyInvoiceSetting.setCreatedAt(invoiceSetting.getCreatedAt());
    copyInvoiceSetting.setCreatedBy(invoiceSetting.getCreatedBy());

    return invoiceSettingRepository.save(copyInvoiceSetting);
  }

  private List<InvoiceSettingDTO> convert(List<InvoiceSetting> invoiceSettings) {
    // An empty or null list yields an empty list instead of a null.
    if (CollectionUtils.isEmpty(invoiceSettings)) {
      return new ArrayList<>();
    }

    List<InvoiceSettingDTO> invoiceSettingDTOS = new ArrayList<>();
    for (InvoiceSetting invoiceSetting : invoiceSettings) {
      invoiceSettingDTOS.add(convert(invoiceSetting));
    }

    return invoiceSettingDTOS;
  }

  private InvoiceSettingDTO convert(InvoiceSetting invoiceSetting) {

    // The state name is looked up only when a GST state ISO code is stored; for non-FIXED
    // settings, which have no state, gstStateName stays null.
    StateDTO stateDTO = invoiceSetting.getGstStateIsoCode() == null ? null : stateCacheService.getStateDetailsByStateIsoCode(invoiceSetting.getGstStateIsoCode());
    // A client missing from the client service leaves clientName null instead of failing the
    // conversion.
    ClientDTO clientDTO = clientService.getClientDetails(invoiceSetting.getClientCode());

    // The later invoiceGeneration call overrides the earlier one and substitutes MANUAL for null;
    // monthlySegregation likewise defaults to NOT_APPLICABLE, and repeatsType is reduced to its
    // value.
    return InvoiceSettingDTO.builder()
        .clientCode(invoiceSetting.getClientCode())
        .serviceType(invoiceSetting.getServiceType().name())
        .gstApplicability(invoiceSetting.getGstApplicability())
        .gstStateIsoCode(invoiceSetting.getGstStateIsoCode())
        .gstStateName(stateDTO!=null?stateDTO.getDisplayName(): null)
        .clientName(clientDTO != null ? clientDTO.getName() : null)
        .isCustomAnnexure(invoiceSetting.getIsCustomAnnexure())
        .isCustomInvoiceTemplate(invoiceSetting.getInvoiceTemplate().isCustom())
        .annexureName(invoiceSetting.getAnnexureName())
        .annexureCode(invoiceSetting.getAnnexureCode())
        .invoiceTemplateName(invoiceSetting.getInvoiceTemplate().getInvoiceTemplateName())
        .invoiceTemplateId(invoiceSetting.getInvoiceTemplate().getId())
        .displayClientLegalName(invoiceSetting.getDisplayClientLegalName())
        .displayInvoicePeriod(invoiceSetting.getDisplayInvoicePeriod())
        .invoiceGeneration(invoiceSetting.getInvoiceGeneration())
        .podRequired(invoiceSetting.getPodRequired())
        .billingCycle(invoiceSetting.getBillingCycle())
        .invoiceGeneration(invoiceSetting.getInvoiceGeneration()!=null?invoiceSetting.getInvoiceGeneration():InvoiceGeneration.MANUAL)
        .minUnitsToBill(invoiceSetting.getMinUnitsToBill())
        .maxUnitsToBill(invoiceSetting.getMaxUnitsToBill())
        .monthlySegregation(invoiceSetting.getMonthlySegregation()!=null?invoiceSetting.getMonthlySegregation():MonthlySegregation.NOT_APPLICABLE)
        .repeatsType(invoiceSetting.getRepeatsType()!=null?invoiceSetting.getRepeatsType().getValue():null)
        .month(invoiceSetting.getMonth())
        .dom(invoiceSetting.getDom())
        .dow(invoiceSetting.getDow())
        .build();
  }

  /**
   * Checks run in order and stop at the first InvoicingException: client and context present,
   * annexure name and code when the annexure flag is set, template id, GST applicability, then the
   * state rule and template validity.
   */
  private boolean isInvoiceSettingDtoValid(InvoiceSettingDTO invoiceSettingDTO){

    BusinessContext context = UserContext.current().getBusinessContext();

    this.isRequestValid(invoiceSettingDTO.getClientCode(), context);

    // Any non-null flag, false included, requires both annexure fields; for example,
    // isCustomAnnexure false with an empty name is rejected.
    if (invoiceSettingDTO.getIsCustomAnnexure() != null
        && (StringUtils.isEmpty(invoiceSettingDTO.getAnnexureName())
        || StringUtils.isEmpty(invoiceSettingDTO.getAnnexureCode()))) {
      throw new InvoicingException("Annexure Name/Annexure Code cannot be empty.");
    }

    if (invoiceSettingDTO.getInvoiceTemplateId() == null) {
      throw new InvoicingException("Invoice Template cannot be null.");
    }

    if (invoiceSettingDTO.getGstApplicability() == null) {
      throw new InvoicingException("Gst Applicability cannot be null.");
    }

    // FIXED needs a non-empty state ISO code; every other applicability must send null, and even
    // an empty string is rejected there.
    if (GstApplicability.FIXED.equals(invoiceSettingDTO.getGstApplicability())) {
      if (StringUtils.isEmpty(invoiceSettingDTO.getGstStateIsoCode())) {
        throw new InvoicingException("State cannot be null for FIXED GstApplicability.");
      }
    } else {
      if (invoiceSettingDTO.getGstStateIsoCode() != null) {
        throw new InvoicingException("State should be null for not FIXED GstApplicability.");
      }
    }
    ServiceType serviceType = null;
    try {
      // As in createOrUpdateCmsSync, an unmatched context name leaves serviceType null, and that
      // null is what the template check receives.
      serviceType = ServiceType.valueOf(context.name());
    } catch (Exception e) {
      log.error("Error while creating enum from string: {}",context.name());
      log.error(ExceptionUtils.getFullStackTrace(e));
    }
    invoiceTemplateService.isInvoiceTemplateValid(invoiceSettingDTO.getInvoiceTemplateId(), invoiceSettingDTO.getClientCode(),
        serviceType);

    return true;
  }

  /**
   * Builds, without saving, a setting for a client that has none; the caller saves it. No status
   * is set here, unlike the CMS create path, which sets PROCESSED.
   */
  private InvoiceSetting convertToInvoiceSettingOnCreation(InvoiceSettingDTO invoiceSettingDTO) {

    InvoiceSetting invoiceSetting = InvoiceSetting.builder()
            .annexureCode(invoiceSettingDTO.getIsCustomAnnexure() == null ? null : invoiceSettingDTO.getAnnexureCode())
            .annexureName(invoiceSettingDTO.getIsCustomAnnexure() == null ? null : invoiceSettingDTO.getAnnexureName())
            .isCustomAnnexure(invoiceSettingDTO.getIsCustomAnnexure())
            .clientCode(invoiceSettingDTO.getClientCode())
            .gstApplicability(invoiceSettingDTO.getGstApplicability())
            .gstStateIsoCode(invoiceSettingDTO.getGstStateIsoCode())
            .invoiceTemplate(invoiceTemplateService.getById(invoiceSettingDTO.getInvoiceTemplateId()))
            .displayClientLegalName(Boolean.TRUE.equals(invoiceSettingDTO.getDisplayClientLegalName()))
            .displayInvoicePeriod(Boolean.TRUE.equals(invoiceSettingDTO.getDisplayInvoicePeriod()))
            .invoiceGeneration(invoiceSettingDTO.getInvoiceGeneration())
            .minUnitsToBill(invoiceSettingDTO.getMinUnitsToBill())
            .maxUnitsToBill(invoiceSettingDTO.getMaxUnitsToBill())
            .monthlySegregation(invoiceSettingDTO.getMonthlySegregation())
            .podRequired(Boolean.TRUE.equals(invoiceSettingDTO.getPodRequired()))
            .build();

    // Mirrors the AUTOMATIC branch of the update path, so the schedule fields and cron expression
    // are set only for automatic generation.
    if (InvoiceGeneration.AUTOMATIC.equals(invoiceSetting.getInvoiceGeneration())) {
      invoiceSetting.setRepeatsType(RepeatsType.getRepeatsType(invoiceSettingDTO.getRepeatsType()));
      invoiceSetting.setMonth(invoiceSettingDTO.getMonth());
      invoiceSetting.setDom(invoiceSettingDTO.getDom());
      invoiceSetting.setDow(invoiceSettingDTO.getDow());
      String cronExp = cronCreator.createCronExpression(invoiceSettingDTO.getRepeatsType(),
          invoiceSettingDTO.getMonth(), invoiceSettingDTO.getDom(), invoiceSettingDTO.getDow());
      invoiceSetting.setCronExpression(cronExp);
    }

    return invoiceSetting;
  }

  /**
   * Either an empty client code or a null context fails with the same message.
   */
  private boolean isRequestValid(String clientCode, BusinessContext businessContext) {
    if (StringUtils.isEmpty(clientCode) || businessContext == null) {
      throw new InvoicingException("Empty clientCode and serviceType");
    }
    return true;
  }

  @Override
  public InvoiceSetting getSettings(String clientCode) {
    // Returns null when the client has no setting; the callers below decide whether that is an
    // error.
    return this.invoiceSettingRepository.findByClientCode(clientCode);
  }

  @Override
  public InvoiceTemplate getCurrentInvoiceTemplate(final String clientCode) {

    // The null check comes first because the error message below reads the business context from
    // the same UserContext.
    if (UserContext.current() == null) {
      throw new InvoicingException(
          "Cannot determine service type for the template; No user context available.");
    }

    InvoiceSetting invoiceSetting =
        this.getSettings(clientCode);

    if (invoiceSetting == null) {
      throw new InvoicingException(
          "No invoice settings found for the given client : "
              + clientCode
              + " and service type: "
              + UserContext.current().getBusinessContext());
    }

    // Returns whatever template is stored on the setting, with no service-type filtering here.
    return invoiceSetting.getInvoiceTemplate();
  }

  @Override
  public GstApplicabilityDTO getGstApplicability(String clientCode) {
    InvoiceSetting invoiceSetting =
        this.getSettings(clientCode);

    if (invoiceSetting == null) {
      throw new InvoicingException(
          "No Gst applicability details found for the client " + clientCode);
    }

    // Returns the applicability as its enum name plus the state ISO code, in the same shape that
    // is sent to the billing clients when GST changes.
    return GstApplicabilityDTO.builder()
        .gstApplicability(invoiceSetting.getGstApplicability().name())
        .state(invoiceSetting.getGstStateIsoCode())
        .build();
  }

  @Override
  public Boolean markInvoiceSettingProcessed(String clientCode) {
    // Called once a GST reset started in createInvoiceSetting has finished; it saves the managed
    // entity directly, not through updateAsDetachedEntity.
    InvoiceSetting invoiceSetting = getSettings(clientCode);
    invoiceSetting.setStatus(InvoiceSettingStatus.PROCESSED);
    // Save failures are logged and reported as FALSE instead of being thrown to the caller.
    try {
      invoiceSettingRepository.save(invoiceSetting);
      return Boolean.TRUE;
    } catch (Exception e) {
      log.error("Failed to mark invoice setting as processed, error- {}",ExceptionUtils.getFullStackTrace(e));
    }
    return Boolean.FALSE;
  }

  @Override
  public List<InvoiceSetting> fetchTasksForAutoInvoicing() {
    log.debug("Fetching tasks for auto invoicing");
    // Returns every AUTOMATIC setting, whenever it was last changed.
    return invoiceSettingRepository.findByInvoiceGeneration(InvoiceGeneration.AUTOMATIC);
  }

  @Override
  public List<InvoiceSetting> fetchNewAndUpdatedTasksForAutoInvoicing() {
    log.debug("Fetching new/updated tasks for auto invoicing");
    // Looks back 1000 × 60 × 45 = 2,700,000 ms, which is 45 minutes, measured from the current
    // time.
    Date lastUpdatedAt = new Date(System.currentTimeMillis() - 1000 * 60 * 45);
    // Only AUTOMATIC settings updated at or after that moment are returned.
    return invoiceSettingRepository
        .findByInvoiceGenerationAndUpdatedAtGreaterThanEqual(
            InvoiceGeneration.AUTOMATIC, lastUpdatedAt);

  }
}
