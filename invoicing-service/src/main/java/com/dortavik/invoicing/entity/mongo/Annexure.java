/*
 * Mongo document in the annexure collection that stores an annexure definition as a raw JSON
 * string, tagged by client code and service type, plus the fields inherited from BaseMongoDoc;
 * instances are made through the Lombok builder.
 */
package com.dortavik.invoicing.entity.mongo;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.mongo.base.BaseMongoDoc;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Builder
@Getter
@Setter
@ToString
@Document(collection = "annexure")
public class Annexure extends BaseMongoDoc{

    @Id
    private String id;

    @Field("client_code")
    private String clientCode;

    @Field("service_type")
    private ServiceType serviceType;

    /**
     * Lombok names the accessors of a boolean called isCustom as isCustom() and setCustom(); an
     * absent is_custom key reads as false.
     */
    @Field("is_custom")
    private boolean isCustom;

    @Field("annexure_name")
    private String annexureName;

    @Field("annexure_json")
    private String annexureJson;

}
