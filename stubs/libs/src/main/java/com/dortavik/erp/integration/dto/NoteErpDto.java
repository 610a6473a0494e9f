// Stand-in for the ERP library's NoteErpDto: an approved credit or debit note as an ERP revenue record.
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
public class NoteErpDto extends ErpDto {

  private String noteNumber;
  private String transactionNumber;
  private String noteType;
  private DateTime noteCreationDate;
  private DateTime noteApprovalDate;

  @Override
  protected Map<String, Object> ownFields() {
    Map<String, Object> fields = new LinkedHashMap<>();
    fields.put("noteNumber", noteNumber);
    fields.put("transactionNumber", transactionNumber);
    fields.put("noteType", noteType);
    fields.put("noteCreationDate", noteCreationDate);
    fields.put("noteApprovalDate", noteApprovalDate);
    return fields;
  }

  @Override
  protected String rootElement() {
    return "note";
  }
}
