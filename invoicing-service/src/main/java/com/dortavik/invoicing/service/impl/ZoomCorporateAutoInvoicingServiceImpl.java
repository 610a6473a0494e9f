/*
 * Runs one automatic invoicing pass for a client's invoice setting. process fetches all unbilled
 * consignments and checks the minimum count. It then groups them by month, using timestamps chosen
 * by the setting, and drops thin groups, splits them into chunks and drops thin chunks, using
 * helpers from AutoInvoicingServiceImpl. For each remaining chunk it creates a parent task and its
 * child tasks, then publishes the children. The business context in UserContext is set during the
 * fetch and set again before the tasks are created. process returns true only when at least one
 * chunk was sent.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.ZoomCorporateInvoicingTask;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.enums.InvoiceRole;
import com.dortavik.invoicing.enums.MonthlySegregation;
import com.dortavik.invoicing.service.ZoomBillingService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;
import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZoomCorporateAutoInvoicingServiceImpl extends AutoInvoicingServiceImpl {

  private static final Logger log = LoggerFactory.getLogger(ZoomCorporateAutoInvoicingServiceImpl.class);

  @Autowired
  private ZoomBillingService zoomBillingService;

  @Autowired
  private InvoiceUtils invoiceUtils;

  @Override
  public boolean process(InvoiceSetting invoiceSetting) {
    // Also sets the business context as a side effect, which the billing service needs for its
    // requests.
    List<UnbilledConsignmentDTO> unbilledConsignmentDTOList = fetchUnbilledConsignments(invoiceSetting);

    if (unbilledConsignmentDTOList == null || unbilledConsignmentDTOList.isEmpty()) {
      log.info("No unbilled consignments found for invoicing for client code = {}", invoiceSetting.getClientCode());
      return false;
    }

    // A null minimum means no threshold. With a minimum of 10 and 7 consignments found, process
    // returns false and creates no tasks.
    if (invoiceSetting.getMinUnitsToBill() != null && unbilledConsignmentDTOList.size() < invoiceSetting.getMinUnitsToBill()) {
      log
          .info(
              "Minimum consignments to bill for client code = {} is {} and number of unbilled consignments at this point = {}, so cannot proceed.",
              invoiceSetting.getClientCode(), invoiceSetting.getMinUnitsToBill(), unbilledConsignmentDTOList.size());
      return false;
    }

    // Order matters: groups are filtered first, chunking then works only on the groups that
    // remain, and the chunks are filtered last.
    Map<String, List<UnbilledConsignmentDTO>> segregatedUnbilledConsignmentDTOMap =
        segregateDataMonthwise(invoiceSetting, unbilledConsignmentDTOList);
    segregatedUnbilledConsignmentDTOMap = removeListsWithLessComponents(segregatedUnbilledConsignmentDTOMap, invoiceSetting);

    Map<String, List<List<UnbilledConsignmentDTO>>> chunkedUnbilledConsignmentDTOMap =
        createChunkedMap(segregatedUnbilledConsignmentDTOMap, invoiceSetting);
    Map<String, List<List<UnbilledConsignmentDTO>>> unbilledConsignmentDTOMap =
        removeChunkedListsWithLessComponents(chunkedUnbilledConsignmentDTOMap, invoiceSetting);

    // If every group or chunk was dropped, no task is created and false is returned.
    if (unbilledConsignmentDTOMap.size() > 0) {
      // The edit role is added only while tasks are created; removeSystemRole runs in finally, so an
      // exception in between does not leave the role in place.
      String oldUserName = addSystemRole(InvoiceRole.ROLE_ZOOM_INVOICE_EDIT_ACTION);
      try {
        // Set before any task is created so the calls below run under this context. It is not
        // restored afterwards.
        UserContext.current().setBusinessContext(CommonUtils.serviceTypeIntoBusinessContext(invoiceSetting.getServiceType()));
        sendConsignmentsForInvoiceCreation(unbilledConsignmentDTOMap, invoiceSetting.getServiceType(), invoiceSetting.getClientCode());
      } finally {
        removeSystemRole(oldUserName, InvoiceRole.ROLE_ZOOM_INVOICE_EDIT_ACTION);
      }
    } else {
      log.info("size not sufficient. returning");
      return false;
    }

    // True means tasks were created and published, not that invoices now exist.
    return true;
  }

  /**
   * Creates one parent task per chunk, so a month split into three chunks gives three parents.
   */
  private void sendConsignmentsForInvoiceCreation(Map<String, List<List<UnbilledConsignmentDTO>>> unbilledConsignmentDTOMap,
      ServiceType serviceType, String clientCode) {
    for (Map.Entry<String, List<List<UnbilledConsignmentDTO>>> entry : unbilledConsignmentDTOMap.entrySet()) {
      List<List<UnbilledConsignmentDTO>> unbilledConsignmentDTOLists = entry.getValue();
      for (List<UnbilledConsignmentDTO> unbilledConsignmentDTOList : unbilledConsignmentDTOLists) {
        // The earliest and latest booking timestamps in the chunk are passed as the range for its
        // child tasks.
        Long from = findMinBookingDate(unbilledConsignmentDTOList);
        Long to = findMaxBookingDate(unbilledConsignmentDTOList);
        // The parent must exist first: child tasks are built against it and then read back by its
        // id.
        ParentInvoicingTask parentInvoicingTask = invoiceCreationTaskService.create(serviceType.name(), InvoiceCreationSource.AUTO, clientCode);
        invoiceHelperService.getZoomCorporateInvoicingTasks(parentInvoicingTask, unbilledConsignmentDTOList, from, to, null, true);
        List<ZoomCorporateInvoicingTask> childTasksForZoom = invoiceCreationTaskService.getChildTasksForZoom(parentInvoicingTask.getId());
        log.info("Total {} child tasks created for parent {}", childTasksForZoom.size(), parentInvoicingTask.getId());
        // Only the children read back for this parent are published.
        invoiceUtils.publishInvoicingTasksForZoom(childTasksForZoom, serviceType.name());
      }
    }
  }

  /**
   * get() requires a non-empty list; an empty one throws NoSuchElementException. A null booking
   * timestamp makes the comparator throw NullPointerException.
   */
  private Long findMinBookingDate(List<UnbilledConsignmentDTO> unbilledConsignmentDTOList) {
    Optional<UnbilledConsignmentDTO> cnWithMinBookingDate =
        unbilledConsignmentDTOList.stream().min(Comparator.comparing(UnbilledConsignmentDTO::getBookingTimestamp));
    return cnWithMinBookingDate.get().getBookingTimestamp();
  }

  private Long findMaxBookingDate(List<UnbilledConsignmentDTO> unbilledConsignmentDTOList) {
    Optional<UnbilledConsignmentDTO> cnWithMaxBookingDate =
        unbilledConsignmentDTOList.stream().max(Comparator.comparing(UnbilledConsignmentDTO::getBookingTimestamp));
    return cnWithMaxBookingDate.get().getBookingTimestamp();
  }

  private List<UnbilledConsignmentDTO> fetchUnbilledConsignments(InvoiceSetting invoiceSetting) {
    // The service type name must match a BusinessContext constant, otherwise valueOf throws.
    UserContext.current().setBusinessContext(BusinessContext.valueOf(invoiceSetting.getServiceType().name()));
    List<String> clientCodes = new ArrayList<>();
    clientCodes.add(invoiceSetting.getClientCode());

    List<CnBookStatus> cnBookStatuses = new ArrayList<>();
    cnBookStatuses.add(CnBookStatus.UNBILLED);

    ConsignmentFilterRequestDTO consignmentFilterRequestDTO = new ConsignmentFilterRequestDTO();
    consignmentFilterRequestDTO.setClientCodes(clientCodes);
    consignmentFilterRequestDTO.setStatuses(cnBookStatuses);

    // With aggregation on, all pages are fetched, not just the first 500.
    return zoomBillingService.fetchAllUnbilledConsignmentDTOsByFilter(consignmentFilterRequestDTO, true);
  }

  private Map<String, List<UnbilledConsignmentDTO>> segregateDataMonthwise(InvoiceSetting invoiceSetting,
      List<UnbilledConsignmentDTO> unbilledConsignmentDTOList) {
    Map<String, List<UnbilledConsignmentDTO>> segregatedUnbilledConsignmentDTOMap = new HashMap<>();
    // Without segregation, every consignment goes into one group under the fixed key "anyMonth".
    if (invoiceSetting.getMonthlySegregation() == null || MonthlySegregation.NOT_APPLICABLE.equals(invoiceSetting.getMonthlySegregation())) {
      segregatedUnbilledConsignmentDTOMap.put("anyMonth", unbilledConsignmentDTOList);
      return segregatedUnbilledConsignmentDTOMap;
    }

    // Any setting other than CN_BOOKING_DATE groups by delivery timestamp.
    Boolean segregateOnBookingDate = MonthlySegregation.CN_BOOKING_DATE.equals(invoiceSetting.getMonthlySegregation()) ? Boolean.TRUE : Boolean.FALSE;
    UnbilledConsignmentDTO unbilledConsignmentDTO;
    Long timeForSegregation;
    // One Calendar is reused for every consignment.
    Calendar calendar = Calendar.getInstance();
    for (int i = 0; i < unbilledConsignmentDTOList.size(); i++) {
      unbilledConsignmentDTO = unbilledConsignmentDTOList.get(i);

      timeForSegregation =
          segregateOnBookingDate ? unbilledConsignmentDTO.getBookingTimestamp() : unbilledConsignmentDTO.getDeliveryTimestamp();

      // Consignments whose chosen timestamp is null join no group and so are not invoiced in this
      // pass.
      if (timeForSegregation != null) {
        calendar.setTimeInMillis(timeForSegregation);

        // The key is the short month name and year in the default locale and time zone, so
        // January of different years falls into separate groups.
        String month = new SimpleDateFormat("MMM yyyy").format(calendar.getTime());
        // The map is filled on first use of each key. Two consignments in one month and one in the
        // next give two keys, holding lists of two and one.
        List<UnbilledConsignmentDTO> monthwiseUnbilledConsignments = segregatedUnbilledConsignmentDTOMap.get(month);
        if (monthwiseUnbilledConsignments == null) {
          monthwiseUnbilledConsignments = new ArrayList<>();
          segregatedUnbilledConsignmentDTOMap.put(month, monthwiseUnbilledConsignments);
        }
        monthwiseUnbilledConsignments.add(unbilledConsignmentDTO);
      }
    }

    // A HashMap does not keep month order, so tasks are created in no particular month sequence.
    return segregatedUnbilledConsignmentDTOMap;
  }
}
