/*
 * Tags a list of custom field entries with invoice type, entity number, client code and service
 * type.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.enums.InvoiceType;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class InvoiceCustomFieldDataDto {
  private InvoiceType invoiceType;
  private String entityNumber;
  private String clientCode;
  private ServiceType serviceType;
  /**
   * Starts empty so a new instance can be added to; the setter can still replace it with null.
   */
  private List<CustomFieldDataDto> customFields = new ArrayList<>();
}
