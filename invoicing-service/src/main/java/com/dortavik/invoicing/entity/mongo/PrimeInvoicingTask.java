/*
 * Maps one invoicing task document in the MongoDB collection prime_invoicing_task, holding a
 * client's unbilled trips, their ids, GST and state details, a time window, timings and a creation
 * status. Lombok supplies accessors, a builder and both constructors, while the hand-written
 * equals and hashCode tie identity to the Mongo id.
 */
package com.dortavik.invoicing.entity.mongo;

import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "prime_invoicing_task")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@CompoundIndexes({
        // Queries that filter on a leading prefix of these keys, such as client code alone or
        // client code with GST applicability, can use this index, so the key order matters.
        @CompoundIndex(name = "client_gst_state_address_parent",
                def = "{'client_code' : 1, 'gst_applicability': 1, 'client_address_hash': 1, 'parent_id': 1}")
})
public class PrimeInvoicingTask {

    @Id
    private String id;

    @Field(value = "client_code")
    private String clientCode;

    @Field(value = "unbilled_trips")
    private List<UnbilledTripDTO> unbilledTrips;

    @Field(value = "trip_ids")
    private List<String> tripIds;

    @Field(value = "gst_applicability")
    private String gstApplicability;

    // Without @Field this property and serviceType are stored under their Java names rather than
    // snake case.
    private String customState;

    // Primitive timings read 0 when absent, unlike the boxed from and to bounds, which stay null.
    @Field(value = "start_time_millis")
    private long startTimeMillis;

    @Field(value = "total_time_millis")
    private long totalTimeMillis;

    @Field(value = "from")
    private Long from;

    @Field(value = "to")
    private Long to;

    @Field(value = "client_state")
    private String clientState;

    @Field(value = "dortavik_state")
    private String dortavikState;

    @Field(value = "client_address_hash")
    private String clientAddressHash;

    private String serviceType;

    @Field(value = "parent_task_id")
    private String parentTaskId;

    // Stored under the plain key status.
    @Field(value = "status")
    private InvoiceCreationTaskStatus invoiceCreationTaskStatus;

    @Field(value = "created_at")
    private Long createdAt;

    @Field(value = "updated_at")
    private Long updatedAt;


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }
        PrimeInvoicingTask that = (PrimeInvoicingTask) o;
        // Identity rests on id alone, so two unsaved tasks with null ids never compare equal, even
        // to a copy with the same fields; hashCode below rests on the id too.
        return this.id != null && that.id != null && this.id.equals(that.id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, so unsaved tasks all share one hash bucket.
        return Objects.hashCode(id);
    }
}
