/*
 * Mongo document in courier_details that links a CourierName enum value to a URL string, created
 * through the Lombok builder.
 */
package com.dortavik.invoicing.entity.mongo;

import com.dortavik.invoicing.enums.CourierName;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "courier_details")
@Getter
@Setter
@ToString
@Builder
public class CourierDetails {

    @Id
    private String id;

    /**
     * The enum is stored by its constant name, so renaming a constant orphans existing documents.
     */
    @Field("courier_name")
    private CourierName courierName;

    @Field("url")
    private String url;
}
