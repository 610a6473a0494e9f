/*
 * MongoDB document for a client's corporate invoicing task in the zoom_corporate_invoicing_task
 * collection, holding its unbilled consignments and their ids, GST and state keys, an address
 * hash, timing fields and a creation status. Lombok generates the accessors, builder and
 * constructors, while equality and hashing rest only on the Mongo id.
 */
package com.dortavik.invoicing.entity.mongo;

import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@ToString
@Setter
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "zoom_corporate_invoicing_task")
@CompoundIndexes({
    // Key order matters: queries filtering by client code, then GST applicability, the two states
    // and the address hash can use this index as a prefix.
    @CompoundIndex(
        name = "client_gst_state_address_parent",
        def =
            "{'client_code' : 1, 'gst_applicability': 1, 'client_state': 1, 'dortavik_state': 1,"
                + " 'client_address_hash': 1, 'parent_id': 1}")
})
public class ZoomCorporateInvoicingTask {
  @Id private String id;
  @Field("client_code")
  private String clientCode;
  @Field("unbilled_consignments")
  private List<UnbilledConsignmentDTO> unbilledConsignments;
  @Field("consignment_ids")
  private List<String> consignmentIds;
  @Field("gst_applicability")
  private String gstApplicability;
  private String customState;
  // Primitive longs read as 0 when absent, whereas the boxed from and to below can be null.
  @Field("start_time_millis")
  private long startTimeMillis;
  @Field("total_time_millis")
  private long totalTimeMillis;
  @Field("from")
  private Long from;
  @Field("to")
  private Long to;
  @Field("client_state")
  private String clientState;
  @Field("dortavik_state")
  private String dortavikState;
  @Field("client_address_hash")
  private String clientAddressHash;
  private String serviceType;
  @Field("parent_task_id")
  private String parentTaskId;
  @Field("status")
  private InvoiceCreationTaskStatus invoiceCreationTaskStatus;
  @Field("created_at")
  private Long createdAt;
  @Field("updated_at")
  private Long updatedAt;

  // Tasks are equal only when both have the same non-null id.
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass rather than using instanceof means a subclass instance never equals a
    // base instance.
    if (o != null && getClass() == o.getClass()) {
      ZoomCorporateInvoicingTask that = (ZoomCorporateInvoicingTask) o;
      // Unsaved tasks with null ids are unequal even with identical fields, unless they are the
      // same object.
      return id != null && that.id != null && id.equals(that.id);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // A null id hashes to 0, and equal tasks share an id, so they share a hash.
    return Objects.hashCode(id);
  }
}
