/*
 * Maps a bulk_invoice_request MongoDB document keyed by id and usually built through the Lombok
 * builder. Its created_at index sets no expireAfterSeconds, so MongoDB never removes these
 * documents on its own, and MongoRepoHelper.deleteBulkRequest removes one by id.
 */
package com.dortavik.invoicing.entity.commonmongo;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Builder
@Document(collection = "bulk_invoice_request")
@Getter
@Setter
@AllArgsConstructor
public class BulkInvoiceRequest {
	@Field("id")
	@Id
	private String id;
	
	/**
	 * createdAt is set by MongoRepoHelper.createBulkRequest, overwriting any value given to the
	 * builder.
	 */
	@Indexed(name = "created_at")
	private Date createdAt;

}
