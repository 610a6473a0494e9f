/*
 * Spring Data MongoDB repository for AnnexureAccumulationData, grouped by invoice number. It finds
 * one entry by invoice number and component id, counts an invoice's entries, reads them a page at
 * a time through Pageable, and deletes all of them.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.AnnexureAccumulationData;

import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.mongodb.repository.MongoRepository;

public interface AnnexureAccumulationDataRepository extends MongoRepository<AnnexureAccumulationData, String> {

    AnnexureAccumulationData findByInvoiceNumberAndComponentId(String invoiceNumber, String componentId);

    Long countByInvoiceNumber(String invoiceNumber);

    List<AnnexureAccumulationData> findByInvoiceNumber(String invoiceNumber, Pageable pageable);

    void deleteAllByInvoiceNumber(String invoiceNumber);

}
