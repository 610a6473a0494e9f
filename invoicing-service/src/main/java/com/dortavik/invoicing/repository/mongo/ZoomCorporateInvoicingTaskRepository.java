/*
 * Spring Data MongoDB repository for ZoomCorporateInvoicingTask documents. One query finds a
 * single task under a parent by client code, GST applicability, both states and client address
 * hash; the other lists every task of a parent.
 */
package com.dortavik.invoicing.repository.mongo;

import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;

import java.util.List;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface ZoomCorporateInvoicingTaskRepository extends MongoRepository<ZoomCorporateInvoicingTask, String> {

  ZoomCorporateInvoicingTask findByParentTaskIdAndClientCodeAndGstApplicabilityAndClientStateAndDortavikStateAndClientAddressHash(
      String parentTaskId, String clientCode, String gstApplicability, String clientState,
      String dortavikState, String clientAddressHash);

  List<ZoomCorporateInvoicingTask> findAllByParentTaskId(String parentTaskId);

}
