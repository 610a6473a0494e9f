/*
 * Declares persistence of Mongo invoicing tasks: parent tasks and two child kinds,
 * PrimeInvoicingTask and ZoomCorporateInvoicingTask. Each child kind can be created singly or as a
 * batch, and looked up by id or through its parent task id.
 */
package com.dortavik.invoicing.service;

import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.enums.InvoiceCreationSource;

import java.util.List;

public interface InvoiceCreationTaskService {

    PrimeInvoicingTask create(PrimeInvoicingTask primeInvoicingTask);

    ZoomCorporateInvoicingTask create(ZoomCorporateInvoicingTask zoomCorporateInvoicingTask);

    PrimeInvoicingTask createOrUpdateBatch(PrimeInvoicingTask primeInvoicingTask);

    ZoomCorporateInvoicingTask createOrUpdateBatch(ZoomCorporateInvoicingTask zoomCorporateInvoicingTask);

    ParentInvoicingTask update(ParentInvoicingTask parentInvoicingTask);

    /**
     * A parent task is built from a service type string, its creation source and a client code.
     */
    ParentInvoicingTask create(String serviceType, InvoiceCreationSource invoiceCreationSource, String clientCode);

    /**
     * Takes only the parent id and returns the updated parent.
     */
    ParentInvoicingTask markAsRunning(String parentTaskId);

    /**
     * Completion takes the parent together with the id of the child that finished.
     */
    ParentInvoicingTask markAsCompleted(ParentInvoicingTask parentInvoicingTask, String childTaskId);

    List<ZoomCorporateInvoicingTask> getChildTasksForZoom(String parentTaskId);

    List<PrimeInvoicingTask> getChildTasksForPrime(String parentTaskId);

    PrimeInvoicingTask findPrimeTaskById(String id);

    ZoomCorporateInvoicingTask findZoomTaskById(String id);
}
