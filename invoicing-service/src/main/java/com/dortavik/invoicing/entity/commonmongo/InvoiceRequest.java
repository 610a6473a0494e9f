/*
 * Maps one invoice_request MongoDB document, built through the Lombok builder because no public
 * constructor exists, with trip_id and cnbook_id indexed for lookups.
 */
package com.dortavik.invoicing.entity.commonmongo;

import java.util.Date;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Builder
@Document(collection = "invoice_request")
@Getter
@Setter
public class InvoiceRequest {
	
	@Field("id")
	@Id
	private String id;
	
	@Field("trip_id")
	@Indexed
	private String tripId;
	
	@Field("cnbook_id")
	@Indexed
	private String cnBookId;
	
	/**
	 * MongoRepoHelper.saveAll stamps this just before insert, so the 500-second expiry counts from
	 * storage time.
	 */
	@Indexed(name = "created_at", expireAfterSeconds = 500)
	private Date createdAt;
}
