/*
 * Declares per-client invoice settings access: paged listing, creation from a DTO,
 * create-or-update from a sync DTO, lookup of settings, current template and GST applicability by
 * client code, and selection of settings for auto-invoicing.
 */
package com.dortavik.invoicing.service;

import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.invoicing.dtos.GstApplicabilityDTO;
import com.dortavik.invoicing.dtos.InvoiceSettingDTO;
import com.dortavik.invoicing.dtos.InvoiceSettingSyncDTO;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.entity.mysql.InvoiceTemplate;

import java.util.List;

public interface InvoiceSettingService {

    /**
     * pageNumber and pageSize are primitive ints here, so callers cannot pass null.
     */
    PaginatedResponse<InvoiceSettingDTO> getPaginatedInvoiceSettings(String clientCode, int pageNumber, int pageSize);

    InvoiceSetting createInvoiceSetting(InvoiceSettingDTO invoiceSettingDTO);

    InvoiceSetting createOrUpdateCmsSync(InvoiceSettingSyncDTO invoiceSettingSyncDTO);

    InvoiceSetting getSettings(String clientCode);

    InvoiceTemplate getCurrentInvoiceTemplate(String clientCode);

    GstApplicabilityDTO getGstApplicability(String clientCode);

    Boolean markInvoiceSettingProcessed(String clientCode);

    List<InvoiceSetting> fetchTasksForAutoInvoicing();

    List<InvoiceSetting> fetchNewAndUpdatedTasksForAutoInvoicing();
}
