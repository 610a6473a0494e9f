/*
 * Routes all reads and writes of single and bulk invoice requests, and the release of
 * auto-invoicing locks, through one Spring component, so callers never touch the repositories
 * directly. Lock ids are strings joined by "__" whose first segment is the client code, and
 * deleteAll depends on that layout to release one lock per request id after removing the stored
 * requests. Both single-id finders return null instead of an empty Optional when nothing matches,
 * so callers must null-check. saveAll and createBulkRequest stamp createdAt before writing, which
 * is what the TTL index on invoice requests counts from.
 */
package com.dortavik.invoicing.entity.commonmongo;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.constants.BusinessCode;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.repository.commonmongo.AutoInvoicingLockHandler;
import com.dortavik.invoicing.repository.commonmongo.BulkInvoiceRequestRepository;
import com.dortavik.invoicing.repository.commonmongo.InvoiceRequestRepository;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MongoRepoHelper {
    private static final Logger log = LoggerFactory.getLogger(MongoRepoHelper.class);

    @Autowired
    private InvoiceRequestRepository invoiceRequestRepository;

    @Autowired
    private AutoInvoicingLockHandler lockHandler;

    @Autowired
    private BulkInvoiceRequestRepository bulkInvoiceRequestRepository;

    {
        String json = "invoice_request.createIndex({created_at: 1}, {expireAfterSeconds: 1000})";
        log.info("creating ttl index on invoice requests");

    }

    public InvoiceRequest findById(String id) {
        Optional<InvoiceRequest> invoiceRequestOptional = invoiceRequestRepository.findById(id);
        return invoiceRequestOptional.isPresent() ? invoiceRequestOptional.get() : null;
    }

    public BulkInvoiceRequest findBulkRequestById(String id) {
        Optional<BulkInvoiceRequest> bulkInvoiceRequestOptional = bulkInvoiceRequestRepository.findById(id);
        return bulkInvoiceRequestOptional.isPresent() ? bulkInvoiceRequestOptional.get() : null;
    }

    public List<InvoiceRequest> findByIds(
            List<String> ids) {
        List<InvoiceRequest> list = new ArrayList<>();
        // findAllById skips ids with no stored document, so the returned list can be shorter than
        // ids, and copying into an ArrayList turns the repository's Iterable into a List.
        invoiceRequestRepository.findAllById(ids).forEach(list::add);
        return list;
    }

    /**
     * Locks are released for every given id, including ids whose documents already expired and
     * were not found. For example, "C12__ X__T9" splits to "C12", so the lock for client C12 is
     * deleted. A duplicate client code causes a second deleteLock call.
     */
    public void deleteAll(List<String> requests, ServiceType serviceType) {
        List<InvoiceRequest> invoiceRequestList = findByIds(requests);
        invoiceRequestRepository.deleteAll(invoiceRequestList);
        for (String req: requests) {
            lockHandler.deleteLock(getClientCodeById(req), serviceType);
        }
    }

    public void createBulkRequest(BulkInvoiceRequest bulkInvoiceRequest) {
        bulkInvoiceRequest.setCreatedAt(new Date());
        bulkInvoiceRequestRepository.save(bulkInvoiceRequest);
    }

    public void deleteBulkRequest(String id) {
        bulkInvoiceRequestRepository.deleteById(id);
    }

    public void saveAll(List<InvoiceRequest> requests) {
        setCurrentDate(requests);
        // insert rather than save, so a request whose id is already stored fails with a
        // duplicate-key error instead of overwriting the existing one.
        invoiceRequestRepository.insert(requests);
    }

    public void deleteByIdIn(List<String> ids) {
        invoiceRequestRepository.deleteByIdIn(ids);
    }

    /**
     * Each request gets its own new Date, so timestamps within one batch can differ by a few
     * milliseconds.
     */
    public void setCurrentDate(List<InvoiceRequest> requests) {
        for(InvoiceRequest invoiceRequest : requests) {
            invoiceRequest.setCreatedAt(new Date());
        }
    }

    /**
     * The client code comes first so getClientCodeById can recover it, and the space after the
     * first separator is part of the id, which lock lookups must reproduce exactly.
     */
    public static String getCnBookLockId(UnbilledConsignmentDTO ucdto) {
        return ucdto.getClientCode() + "__ " + BusinessCode.ZOOM_CORPORATE + "__" + ucdto.getCnBookId();
    }

    public static String getTripLockId(UnbilledTripDTO utdto) {
        return utdto.getClientCode() + "__ " + BusinessCode.PRIME + "__" + utdto.getTripId();
    }

    /**
     * Only two segments here, but getClientCodeById still returns clientCode from the result.
     */
    public String getBulkInvoiceLockId(String clientCode, String serviceType) {
        return clientCode + "__ " + serviceType;
    }

    /**
     * Returns the text before the first "__". An id with no separator comes back whole, one
     * starting with "__" gives an empty string, and a null id throws NullPointerException.
     */
    public static String getClientCodeById(String id) {
        return id.split("__")[0];
    }
}
