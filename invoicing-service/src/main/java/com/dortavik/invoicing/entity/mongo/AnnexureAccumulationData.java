/*
 * Mongo document holding one stored annexure row per document, tied to an invoice number and a
 * component id, each with its own single-field index.
 */
package com.dortavik.invoicing.entity.mongo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Getter
@Setter
@ToString
@Document(collection = "annexure_accumulation_data")
public class AnnexureAccumulationData {

  @Id
  private String id;

  @Field("invoice_number")
  @Indexed
  private String invoiceNumber;

  @Field("component_id")
  @Indexed
  private String componentId;

  /**
   * The Java property dataRow is stored under the key annexure_row, so property-based queries use
   * dataRow while raw documents show annexure_row.
   */
  @Field("annexure_row")
  private String dataRow;
}
