/*
 * Dispatches automatic invoicing by service type and holds helpers shared by the type-specific
 * implementations. getHandler picks the implementation for a service type. The generic helpers
 * filter and split per-key lists of unbilled components against an InvoiceSetting's minimum and
 * maximum units; the two remove helpers change the maps they are given in place and return them.
 * addSystemRole and removeSystemRole switch the current user context to SYSTEM with an extra role
 * and back again.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.InvoiceRole;
import com.dortavik.invoicing.event.producer.InvoicingTasksPublisher;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.AutoInvoicingService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class AutoInvoicingServiceImpl implements AutoInvoicingService {

  protected static final String COMMON_MONTH_KEY = "anyMonth";
  protected static final String MONTH_KEY_FORMAT = "MMM";

  @Autowired
  PrimeAutoInvoicingServiceImpl primeAutoInvoicingService;

  @Autowired
  ZoomCorporateAutoInvoicingServiceImpl zoomCorporateAutoInvoicingService;

  @Autowired
  InvoiceHelperService invoiceHelperService;

  @Autowired
  InvoiceCreationTaskService invoiceCreationTaskService;

  @Autowired
  InvoicingTasksPublisher invoicingTasksPublisher;

  /**
   * Only PRIME, GREEN and ZOOM_CORPORATE have implementations; every other type, including
   * ZOOM_FRANCHISE and ZOOM_RETAIL, throws.
   */
  public AutoInvoicingService getHandler(ServiceType serviceType) {
    switch (serviceType) {
      case PRIME:
      case GREEN:
        return primeAutoInvoicingService;
      case ZOOM_CORPORATE:
        return zoomCorporateAutoInvoicingService;
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
      default:
        throw new InvoicingException(
            "Auto Invoicing is not supported for service type = " + serviceType.name());
    }
  }

  @Override
  public boolean process(InvoiceSetting invoiceSetting) {
    // Processing is left to the type-specific services that getHandler returns.
    throw new UnsupportedOperationException();
  }

  public <T> Map<String, List<T>> removeListsWithLessComponents(
      Map<String, List<T>> segregatedUnbilledComponentDTOMap,
      InvoiceSetting invoiceSetting) {

    // With no minimum set, the map is returned untouched.
    if (invoiceSetting.getMinUnitsToBill() == null) {
      return segregatedUnbilledComponentDTOMap;
    }
    // For example, with a minimum of 5, a key holding 3 components is dropped and one holding 5 is
    // kept.
    segregatedUnbilledComponentDTOMap.entrySet().removeIf(
        element -> element.getValue().size() < invoiceSetting.getMinUnitsToBill().intValue());

    return segregatedUnbilledComponentDTOMap;

  }

  public <T> Map<String, List<List<T>>> createChunkedMap(
      Map<String, List<T>> segregatedUnbilledComponentDTOMap,
      InvoiceSetting invoiceSetting
  ) {
    Map<String, List<List<T>>> chunkedUnbilledComponentDTOMap = new HashMap<>();
    for (Map.Entry<String, List<T>> entry : segregatedUnbilledComponentDTOMap.entrySet()) {
      String month = entry.getKey();
      List<T> unbilledComponentDTOList = entry.getValue();
      // Without a maximum, each key gets a single chunk holding its whole list.
      if (invoiceSetting.getMaxUnitsToBill() == null) {
        List<List<T>> chunkedUnbilledComponentDTOList = new ArrayList<>();
        chunkedUnbilledComponentDTOList.add(unbilledComponentDTOList);
        chunkedUnbilledComponentDTOMap.put(month, chunkedUnbilledComponentDTOList);
      } else {
        List<List<T>> chunkedUnbilledComponentDTOList = CommonUtils
            .convertListToChunkedList(unbilledComponentDTOList, invoiceSetting.getMaxUnitsToBill());
        chunkedUnbilledComponentDTOMap.put(month, chunkedUnbilledComponentDTOList);
      }
    }
    return chunkedUnbilledComponentDTOMap;
  }

  public <T> Map<String, List<List<T>>> removeChunkedListsWithLessComponents(
      Map<String, List<List<T>>> chunkedUnbilledComponentDTOMap, InvoiceSetting invoiceSetting) {
    if (invoiceSetting.getMinUnitsToBill() == null) {
      return chunkedUnbilledComponentDTOMap;
    }
    // Only the last chunk of each key is checked. For example, with chunks of 10, 10 and 4 and a
    // minimum of 5, the chunk of 4 is removed and two chunks remain.
    for (Map.Entry<String, List<List<T>>> entry : chunkedUnbilledComponentDTOMap.entrySet()) {
      List<List<T>> chunkedUnbilledComponentDTOList = entry.getValue();
      Integer size = chunkedUnbilledComponentDTOList.size();
      if (chunkedUnbilledComponentDTOList != null && !chunkedUnbilledComponentDTOList.isEmpty()
          && chunkedUnbilledComponentDTOList.get(size - 1).size() < invoiceSetting
          .getMinUnitsToBill()) {
        chunkedUnbilledComponentDTOList.remove(size - 1);
      }
    }
    return chunkedUnbilledComponentDTOMap;
  }

  /**
   * Returns the previous username, which the caller passes to removeSystemRole afterwards to
   * restore it.
   */
  public String addSystemRole(InvoiceRole invoiceRole) {
    String oldUserName = UserContext.current().getUsername();
    Set<String> authorities = UserContext.current().getAccessRoleSet();
    // An empty or missing role set is replaced with a new set before the role is added.
    if (CollectionUtils.isEmpty(authorities)) {
      authorities = new HashSet<>();
    }
    authorities.add(invoiceRole.name());
    UserContext.current().setAccessRoleSet(authorities);
    UserContext.current().setUsername("SYSTEM");
    return oldUserName;
  }

  public void removeSystemRole(String oldUserName, InvoiceRole invoiceRole) {
    // Restores the saved username and drops the role again, so it pairs with an earlier
    // addSystemRole on the same context.
    UserContext.current().setUsername(oldUserName);
    UserContext.current().getAccessRoleSet().remove(invoiceRole.toString());
  }
}
