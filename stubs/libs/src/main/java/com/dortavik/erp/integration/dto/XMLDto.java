// Stand-in for the ERP library's XMLDto: the XML text of one ERP record, as it is sent to Kafka.
package com.dortavik.erp.integration.dto;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class XMLDto {

  private final String xml;

  @Override
  public String toString() {
    return xml;
  }
}
