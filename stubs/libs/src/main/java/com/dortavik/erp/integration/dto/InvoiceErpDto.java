// Stand-in for the ERP library's InvoiceErpDto: an approved invoice as an ERP revenue record.
package com.dortavik.erp.integration.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.joda.time.DateTime;

@Getter
@Setter
@ToString(callSuper = true)
public class InvoiceErpDto extends ErpDto {

  private String invoiceNumber;
  private DateTime invoiceCreationDate;
  private DateTime invoiceApprovalDate;
  private DateTime invoiceDispatchDate;

  @Override
  protected Map<String, Object> ownFields() {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("invoiceNumber", invoiceNumber);
    fields.put("invoiceCreationDate", invoiceCreationDate);
    fields.put("invoiceApprovalDate", invoiceApprovalDate);
    fields.put("invoiceDispatchDate", invoiceDispatchDate);
    return fields;
  }

  @Override
  protected String rootElement() {
    return "invoice";
  }
}
