/*
 * Spring Data MongoDB repository for InvoiceRequest documents. Its derived queries look requests
 * up by tripId or cnBookId, one at a time or for a whole list, and delete a batch of requests by
 * their ids.
 */
package com.dortavik.invoicing.repository.commonmongo;

import com.dortavik.invoicing.entity.commonmongo.InvoiceRequest;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface InvoiceRequestRepository extends MongoRepository<InvoiceRequest, String> {

    InvoiceRequest findByTripId(String tripId);

    List<InvoiceRequest> findAllByTripIdIn(List<String> tripId);

    InvoiceRequest findByCnBookId(String cnBookId);

    List<InvoiceRequest> findAllByCnBookIdIn(List<String> cnBookId);

    void deleteByIdIn(List<String> ids);

}
