// Stand-in for the ERP library's common part of the ERP records: the fields invoices and notes share, and their XML form
// (root element with batchSize and url attributes, then one element per field in order, empty when null).
package com.dortavik.erp.integration.dto;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public abstract class ErpDto {

  private String businessUnitIdentifier;
  private String clientCode;
  private String locationId;
  private String lineOfBusinessCode;
  private Integer creditPeriod;
  private BigDecimal preTaxAmount;
  private BigDecimal igstAmount;
  private BigDecimal cgstAmount;
  private BigDecimal sgstAmount;
  private BigDecimal ugstAmount;
  private BigDecimal totalAmount;

  /**
   * The record's own fields, in XML order; the shared fields follow them.
   */
  protected abstract Map<String, Object> ownFields();

  protected abstract String rootElement();

  public XMLDto toXML(Long batchSize, String url) {
    Map<String, Object> fields = new LinkedHashMap<>(ownFields());
    fields.put("businessUnitIdentifier", businessUnitIdentifier);
    fields.put("clientCode", clientCode);
    fields.put("locationId", locationId);
    fields.put("lineOfBusinessCode", lineOfBusinessCode);
    fields.put("creditPeriod", creditPeriod);
    fields.put("preTaxAmount", preTaxAmount);
    fields.put("igstAmount", igstAmount);
    fields.put("cgstAmount", cgstAmount);
    fields.put("sgstAmount", sgstAmount);
    fields.put("ugstAmount", ugstAmount);
    fields.put("totalAmount", totalAmount);
    StringWriter out = new StringWriter();
    try {
      XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
      xml.writeStartDocument();
      xml.writeStartElement(rootElement());
      xml.writeAttribute("batchSize", String.valueOf(batchSize));
      xml.writeAttribute("url", String.valueOf(url));
      for (Map.Entry<String, Object> field : fields.entrySet()) {
        xml.writeStartElement(field.getKey());
        xml.writeCharacters(field.getValue() == null ? "" : field.getValue().toString());
        xml.writeEndElement();
      }
      xml.writeEndElement();
      xml.writeEndDocument();
      xml.close();
    } catch (XMLStreamException e) {
      throw new IllegalStateException("Could not write ERP XML", e);
    }
    return new XMLDto(out.toString());
  }
}
