/*
 * Keeps auto-invoicing locks per client and service type as AutoInvoiceRequest documents in
 * MongoDB, mirrored in an in-memory map. Ids take the form clientCode_serviceType, and GREEN
 * shares the PRIME id. createLock inserts the document and records its id in the map. Each
 * deleteLock removes the document only when this instance's map holds the id, so a lock created by
 * another instance, or before a restart, is not removed here. Every create and delete runs under
 * one shared write lock.
 */
package com.dortavik.invoicing.repository.commonmongo;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.entity.commonmongo.AutoInvoiceRequest;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AutoInvoicingLockHandler {

    private static final Logger log = LoggerFactory.getLogger(AutoInvoicingLockHandler.class);
    private ConcurrentHashMap<String, Boolean> lockMap = new ConcurrentHashMap<>();
    @Autowired
    private AutoInvoiceRequestRepository autoInvoiceRequestRepository;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();;

    /**
     * For example, client code C1 with GREEN gives "C1_" followed by PRIME's string, the same id
     * that C1 with PRIME gives.
     */
    public String getId(InvoiceSetting invoiceSetting) {
        if(ServiceType.GREEN.equals(invoiceSetting.getServiceType()))
            return invoiceSetting.getClientCode() + "_" + ServiceType.PRIME.getStr();      //Use PRIME as ServiceType for GREEN
        return invoiceSetting.getClientCode() + "_" + invoiceSetting.getServiceType().getStr();
    }

    public String getId(String clientCode, ServiceType serviceType) {
        if(ServiceType.GREEN.equals(serviceType))
            return clientCode + "_" + ServiceType.PRIME.getStr();      //Use PRIME as ServiceType for GREEN, as createLock does
        return clientCode + "_" + serviceType.getStr();
    }

    public void createLock(InvoiceSetting invoiceSetting){
        AutoInvoiceRequest autoInvoiceRequest = new AutoInvoiceRequest(getId(invoiceSetting), new Date());
        log.info("creating lock for id {} ", autoInvoiceRequest.getId());
        try{
            lock.writeLock().lock();
            // insert fails when the id already exists, so a second createLock for the same id
            // throws before the map is updated; the finally block still releases the lock.
            autoInvoiceRequestRepository.insert(autoInvoiceRequest);
            lockMap.put(getId(invoiceSetting), Boolean.TRUE);
        }finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Builds the id with the same GREEN to PRIME mapping as createLock.
     */
    public void deleteLock(String clientCode, ServiceType serviceType){
        String id = getId(clientCode, serviceType);
        log.debug("delete auto lock for id {}", id);
        try{
            lock.writeLock().lock();
            if(lockMap.get(id)!=null){
                autoInvoiceRequestRepository.deleteById(id);
                lockMap.remove(id);
            } else{
                log.debug("id {} does not have any auto lock", id);
            }
        }finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Expects an id already built by getId; no GREEN mapping is applied here.
     */
    public void deleteLock(String autoLockId){
        log.debug("delete auto lock for id {}", autoLockId);
        try{
            lock.writeLock().lock();
            if(lockMap.get(autoLockId)!=null){
                autoInvoiceRequestRepository.deleteById(autoLockId);
                lockMap.remove(autoLockId);
            } else{
                log.debug("id {} does not have any auto lock", autoLockId);
            }
        }finally {
            lock.writeLock().unlock();
        }
    }

}
