/*
 * Mongo document in contract_metadata that lists FieldDTO entries for one tenant, with tenant_id
 * indexed for lookups by tenant.
 */
package com.dortavik.invoicing.entity.mongo;

import com.dortavik.invoicing.entity.mongo.base.BaseMongoDoc;
import com.dortavik.invoicing.entity.mongo.base.FieldDTO;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Getter
@Setter
@Document(collection = "contract_metadata")
public class ContractMetadata extends BaseMongoDoc {

    @Indexed
    @Field("tenant_id")
    private Long tenantId;

    /**
     * The list keeps the order in which the entries are stored.
     */
    @Field("fields")
    private List<FieldDTO> fields;
}
