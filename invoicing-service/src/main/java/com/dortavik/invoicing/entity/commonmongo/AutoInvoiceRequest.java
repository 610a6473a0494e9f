/*
 * Maps a MongoDB document in auto_invoice_request that holds only an id and a creation time. The
 * TTL index on created_at lets MongoDB delete each document about 900 seconds after its createdAt,
 * while a document with no createdAt never expires.
 */
package com.dortavik.invoicing.entity.commonmongo;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "auto_invoice_request")
@Getter
@Setter
@AllArgsConstructor
public class AutoInvoiceRequest {
	@Field("id")
	@Id
	private String id;
	
	@Indexed(name = "created_at", expireAfterSeconds = 60 * 15)
	private Date createdAt;

}
