/*
 * Tracks invoicing runs as one parent task with child tasks of two kinds, prime tasks holding trip
 * ids and zoom corporate tasks holding consignment ids, all saved through their repositories. A
 * child batch is either created or merged into a stored child with the same parent and grouping
 * fields. A parent starts as CREATED, moves from QUEUED to RUNNING in markAsRunning, and becomes
 * COMPLETED in markAsCompleted once every child is COMPLETED or DISCARDED. Most write paths stamp
 * createdAt or updatedAt in epoch milliseconds. markAsCompleted is the only method run under a
 * lock keyed on the parent id.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.annotation.Lock;
import com.dortavik.invoicing.annotation.Locks;
import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.dtos.InvoicingTaskDTO;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.enums.LockNamespace;
import com.dortavik.invoicing.repository.mongo.ParentInvoicingTaskRepository;
import com.dortavik.invoicing.repository.mongo.PrimeInvoicingTaskRepository;
import com.dortavik.invoicing.repository.mongo.ZoomCorporateInvoicingTaskRepository;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;

import java.util.List;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class InvoiceCreationTaskServiceImpl implements InvoiceCreationTaskService {

  @Autowired
  private PrimeInvoicingTaskRepository primeInvoicingTaskRepository;

  @Autowired
  private ZoomCorporateInvoicingTaskRepository zoomCorporateInvoicingTaskRepository;

  @Autowired
  private ParentInvoicingTaskRepository parentInvoicingTaskRepository;

  /**
   * Used only when a bulk-sourced parent completes, to delete the bulk request record for its
   * client code and service type.
   */
  @Autowired
  private MongoRepoHelper mongoRepoHelper;

  /**
   * Saves the child exactly as given, with no batch lookup and no timestamp, unlike
   * createOrUpdateBatch.
   */
  @Override
  public PrimeInvoicingTask create(PrimeInvoicingTask primeInvoicingTask) {
    return primeInvoicingTaskRepository.save(primeInvoicingTask);
  }

  @Override
  public ZoomCorporateInvoicingTask create(ZoomCorporateInvoicingTask zoomCorporateInvoicingTask) {
    return zoomCorporateInvoicingTaskRepository.save(zoomCorporateInvoicingTask);
  }

  @Override
  public PrimeInvoicingTask createOrUpdateBatch(PrimeInvoicingTask primeInvoicingTask) {
    // Child tasks are grouped by parent, client code, GST applicability, client state, Dortavik
    // state and address hash. A second batch with the same six values is merged into the stored
    // task instead of creating a new one.
    PrimeInvoicingTask taskLog = primeInvoicingTaskRepository
        .findByParentTaskIdAndClientCodeAndGstApplicabilityAndClientStateAndDortavikStateAndClientAddressHash(
            primeInvoicingTask.getParentTaskId(),
            primeInvoicingTask.getClientCode(), primeInvoicingTask.getGstApplicability(),
            primeInvoicingTask.getClientState(),
            primeInvoicingTask.getDortavikState(),
            primeInvoicingTask.getClientAddressHash());

    // No stored task matches, so the incoming one becomes a new batch; createdAt is set only on
    // this path, and updatedAt stays unset until a later merge.
    if (taskLog == null) {
      primeInvoicingTask.setCreatedAt(DateTime.now().getMillis());
      return primeInvoicingTaskRepository.save(primeInvoicingTask);
    }
    taskLog.setUpdatedAt(DateTime.now().getMillis());
    // Only the id lists and updatedAt of the stored task change; every other field of the incoming
    // task is dropped in favour of the stored values.
    taskLog.getTripIds().addAll(primeInvoicingTask.getTripIds());
    taskLog.getUnbilledTrips().addAll(primeInvoicingTask.getUnbilledTrips());
    return primeInvoicingTaskRepository.save(taskLog);
  }

  @Override
  public ZoomCorporateInvoicingTask createOrUpdateBatch(
      ZoomCorporateInvoicingTask zoomCorporateInvoicingTask) {
    // Same six-field match as the prime variant; a hit appends consignment ids and unbilled
    // consignments to the stored task, and a miss saves the incoming task with createdAt set.
    ZoomCorporateInvoicingTask taskLog = zoomCorporateInvoicingTaskRepository
        .findByParentTaskIdAndClientCodeAndGstApplicabilityAndClientStateAndDortavikStateAndClientAddressHash(
            zoomCorporateInvoicingTask.getParentTaskId(),
            zoomCorporateInvoicingTask.getClientCode(),
            zoomCorporateInvoicingTask.getGstApplicability(),
            zoomCorporateInvoicingTask.getClientState(),
            zoomCorporateInvoicingTask.getDortavikState(),
            zoomCorporateInvoicingTask.getClientAddressHash());

    if (taskLog == null) {
      zoomCorporateInvoicingTask.setCreatedAt(DateTime.now().getMillis());
      return zoomCorporateInvoicingTaskRepository.save(zoomCorporateInvoicingTask);
    }

    taskLog.getConsignmentIds().addAll(zoomCorporateInvoicingTask.getConsignmentIds());
    taskLog.getUnbilledConsignments().addAll(zoomCorporateInvoicingTask.getUnbilledConsignments());
    taskLog.setUpdatedAt(DateTime.now().getMillis());
    return zoomCorporateInvoicingTaskRepository.save(taskLog);

  }

  /**
   * Saves the whole parent as passed, replacing what is stored, with only updatedAt stamped here.
   */
  @Override
  public ParentInvoicingTask update(ParentInvoicingTask parentInvoicingTask) {
    parentInvoicingTask.setUpdatedAt(DateTime.now().getMillis());
    return parentInvoicingTaskRepository.save(parentInvoicingTask);
  }

  @Override
  public ParentInvoicingTask create(String serviceType, InvoiceCreationSource invoiceCreationSource,
      String clientCode) {

    // createdBy comes from the email of UserContext.current(), so a current user is needed when
    // this runs.
    return parentInvoicingTaskRepository.save(
        ParentInvoicingTask.builder().serviceType(serviceType)
            .status(InvoiceCreationTaskStatus.CREATED)
            .source(invoiceCreationSource).clientCode(clientCode)
            .createdAt(DateTime.now().getMillis()).createdBy(UserContext.current().getEmail())
            .build());
  }

  @Override
  public ParentInvoicingTask markAsRunning(String parentTaskId) {
    // Optional.get() below throws NoSuchElementException when no parent has this id.
    Optional<ParentInvoicingTask> parentInvoicingTask = parentInvoicingTaskRepository
        .findById(parentTaskId);
    // Only a QUEUED parent is moved to RUNNING and saved; any other status, including CREATED or
    // RUNNING on a repeated call, is returned unchanged with no write.
    if (InvoiceCreationTaskStatus.QUEUED.equals(parentInvoicingTask.get().getStatus())) {
      parentInvoicingTask.get().setStatus(InvoiceCreationTaskStatus.RUNNING);
      parentInvoicingTask.get().setUpdatedAt(DateTime.now().getMillis());
      return parentInvoicingTaskRepository.save(parentInvoicingTask.get());
    } else {
      return parentInvoicingTask.get();
    }
  }


  /**
   * The lock key is the id of the first argument, so completions of children under the same parent
   * run one at a time.
   */
  @Override
  @Locks({
      @Lock(ns = LockNamespace.INVOICE_TASK, key = "#{#args[0].id}")
  })
  public ParentInvoicingTask markAsCompleted(ParentInvoicingTask parentInvoicingTask,
      String childTaskId) {
    // Reload inside the lock, so a sibling child's completion saved meanwhile is not overwritten.
    parentInvoicingTask = parentInvoicingTaskRepository.findById(parentInvoicingTask.getId())
        .orElse(parentInvoicingTask);
    // Starts true and is cleared by any child not COMPLETED or DISCARDED, so an empty child list
    // completes the parent. Example: A COMPLETED, B DISCARDED, C RUNNING; completing C keeps the
    // flag true and the parent becomes COMPLETED.
    boolean parentTaskCompleted = true;
    for (InvoicingTaskDTO childTask : parentInvoicingTask.getChildTasks()) {
      // The match is applied before the status test in the same pass, so the child being completed
      // counts as finished; if no child has this id, only the overall check runs.
      if (childTaskId.equals(childTask.getTaskId())) {
        childTask.setStatus(InvoiceCreationTaskStatus.COMPLETED);
      }
      if (!(InvoiceCreationTaskStatus.COMPLETED.equals(childTask.getStatus()) ||
          InvoiceCreationTaskStatus.DISCARDED.equals(childTask.getStatus()))) {
        parentTaskCompleted = false;
      }
    }
    if (parentTaskCompleted) {
      parentInvoicingTask.setStatus(InvoiceCreationTaskStatus.COMPLETED);
      if (InvoiceCreationSource.BULK.equals(parentInvoicingTask.getSource())) {
        mongoRepoHelper.deleteBulkRequest(
            mongoRepoHelper.getBulkInvoiceLockId(parentInvoicingTask.getClientCode(),
                parentInvoicingTask.getServiceType()));
      }
    }
    // updatedAt is stamped and the parent saved even when it is not complete, which persists the
    // single child status change.
    parentInvoicingTask.setUpdatedAt(DateTime.now().getMillis());
    return parentInvoicingTaskRepository.save(parentInvoicingTask);
  }

  @Override
  public List<ZoomCorporateInvoicingTask> getChildTasksForZoom(String parentTaskId) {
    return zoomCorporateInvoicingTaskRepository.findAllByParentTaskId(parentTaskId);
  }

  @Override
  public List<PrimeInvoicingTask> getChildTasksForPrime(String parentTaskId) {
    return primeInvoicingTaskRepository.findAllByParentTaskId(parentTaskId);
  }

  /**
   * Optional.get() throws NoSuchElementException when the id is absent; findZoomTaskById behaves
   * the same way.
   */
  @Override
  public PrimeInvoicingTask findPrimeTaskById(String id) {
    return primeInvoicingTaskRepository.findById(id).get();
  }

  @Override
  public ZoomCorporateInvoicingTask findZoomTaskById(String id) {
    return zoomCorporateInvoicingTaskRepository.findById(id).get();
  }
}
