/*
 * Spring Data MongoDB repository for PrimeInvoicingTask documents. One query finds a single task
 * under a parent by client code, GST applicability, both states and client address hash; the other
 * lists all tasks of a parent.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface PrimeInvoicingTaskRepository extends MongoRepository<PrimeInvoicingTask, String> {

  PrimeInvoicingTask findByParentTaskIdAndClientCodeAndGstApplicabilityAndClientStateAndDortavikStateAndClientAddressHash(
      String parentTaskId, String clientCode, String gstApplicability, String clientState,
      String dortavikState, String clientAddressHash);

  List<PrimeInvoicingTask> findAllByParentTaskId(String parentTaskId);

}
