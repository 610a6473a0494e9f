package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mysql.InvoiceSetting;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.invoicing.enums.InvoiceCreationSource;
import com.dortavik.invoicing.enums.InvoiceRole;
import com.dortavik.invoicing.enums.MonthlySegregation;
import com.dortavik.invoicing.service.PrimeBillingService;
import com.dortavik.invoicing.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class PrimeAutoInvoicingServiceImpl extends AutoInvoicingServiceImpl {

    @Autowired
    private PrimeBillingService primeBillingService;

    @Autowired
    private InvoiceUtils invoiceUtils;

    @Override
    public boolean process(InvoiceSetting invoiceSetting) {
        // Fetches trips from the last 365 days by trip start date, already aggregated across all
        // pages.
        List<UnbilledTripDTO> unbilledTripDTOList = fetchUnbilledTrips(invoiceSetting);

        if (unbilledTripDTOList == null || unbilledTripDTOList.isEmpty()) {
            log.info("No unbilled trips found for invoicing for client code = {}", invoiceSetting.getClientCode());
            return false;
        }

        // Early check on the whole batch; each month bucket and chunk is checked again against the
        // same minimum below.
        if (invoiceSetting.getMinUnitsToBill() != null && unbilledTripDTOList.size() < invoiceSetting.getMinUnitsToBill()) {
            log.info("Minimum trips to bill for client code = {} is {} and number of unbilled trips at this point = {}, so cannot "
                            + "proceed.",
                    invoiceSetting.getClientCode(), invoiceSetting.getMinUnitsToBill(), unbilledTripDTOList.size());
            return false;
        }

        // Segregating unbilled trips monthwise based on the fact whether monthly segregation is applicable
        // for this service type and client code or not.
        // The map is of the form of: -
        // month (Jan 2024) -> unbilledTripDTOs(all with trip start dates within January 2024)
        // if monthly segregation is not applicable, then the entire data is stored in one data structure only,
        // it is stored with month set as anyMonth
        Map<String, List<UnbilledTripDTO>> segregatedUnbilledTripDTOMap
                = segregateDataMonthwise(invoiceSetting, unbilledTripDTOList);

        // NOTE: Map could now be empty if there were no lists with minUnitsToBill or more in it.
        // will check for chunked map anyways below

        segregatedUnbilledTripDTOMap = removeListsWithLessComponents(segregatedUnbilledTripDTOMap, invoiceSetting);

        // further chunking the data basis group by Parameters
        Map<String, List<List<UnbilledTripDTO>>> chunkedUnbilledTripDTOMap = createChunkedMap(segregatedUnbilledTripDTOMap,
                invoiceSetting);

        // remove all lists with minUnitsToBill < required components
        Map<String, List<List<UnbilledTripDTO>>> unbilledTripDTOMap = removeChunkedListsWithLessComponents(chunkedUnbilledTripDTOMap,
                invoiceSetting);

        // Roles and the business context are changed only when at least one chunk survived
        // filtering.
        if (unbilledTripDTOMap.size() > 0) {
            String oldUserName = addSystemRole(InvoiceRole.ROLE_INVOICE_EDIT_ACTION);

            try {
                UserContext.current().setBusinessContext(CommonUtils.serviceTypeIntoBusinessContext(invoiceSetting.getServiceType()));
                sendTripsForInvoiceCreation(unbilledTripDTOMap, invoiceSetting.getServiceType(), invoiceSetting.getClientCode());
            } finally {
                // Runs also when sending throws, so the system role never stays added.
                removeSystemRole(oldUserName, InvoiceRole.ROLE_INVOICE_EDIT_ACTION);
            }
            return true;
        } else {
            log.info("size not sufficient. returning");
            return false;
        }
    }

    private void sendTripsForInvoiceCreation(Map<String, List<List<UnbilledTripDTO>>> unbilledTripDTOMap, ServiceType serviceType,
            String clientCode) {

        // Each surviving chunk becomes its own parent task, so one run can create several invoices
        // per client.
        for (Map.Entry<String, List<List<UnbilledTripDTO>>> entry : unbilledTripDTOMap.entrySet()) {
            List<List<UnbilledTripDTO>> unbilledTripDTOLists = entry.getValue();

            for (List<UnbilledTripDTO> unbilledTripDTOList : unbilledTripDTOLists) {
                // The range spans the earliest to latest trip start date in the chunk, for example
                // starts of 1st and 20th give from=1st, to=20th.
                Long from = findMinStartDate(unbilledTripDTOList);
                Long to = findMaxStartDate(unbilledTripDTOList);

                // Creating mongoParent Entry
                ParentInvoicingTask parentInvoicingTask = invoiceCreationTaskService
                        .create(serviceType.name(), InvoiceCreationSource.AUTO, clientCode);

                // creating Child tasks
                invoiceHelperService
                        .getPrimeInvoicingTasks(parentInvoicingTask, unbilledTripDTOList, from, to, null, true);

                // Fetching child tasks
                List<PrimeInvoicingTask> childTasksForPrime = invoiceCreationTaskService
                        .getChildTasksForPrime(parentInvoicingTask.getId());

                log.info("Total {} child tasks created for parent {}", childTasksForPrime.size(), parentInvoicingTask.getId());

                // Publishing child tasks
                invoiceUtils.publishInvoicingTasksForPrime(childTasksForPrime, serviceType.name());
            }
        }
    }

    //todo use durationutil to calculate min and max dates and unify somewhere
    private Long findMinStartDate(List<UnbilledTripDTO> unbilledTripDTOList) {
        Optional<UnbilledTripDTO> tripWithMinStartDate = unbilledTripDTOList.stream()
                .min(Comparator.comparing(UnbilledTripDTO::getTripStartDate));

        // get() assumes a non-empty list holding non-null start dates; an empty chunk throws
        // NoSuchElementException.
        return tripWithMinStartDate.get().getTripStartDate();
    }

    private Long findMaxStartDate(List<UnbilledTripDTO> unbilledTripDTOList) {
        Optional<UnbilledTripDTO> tripWithMaxStartDate = unbilledTripDTOList.stream()
                .max(Comparator.comparing(UnbilledTripDTO::getTripStartDate));

        return tripWithMaxStartDate.get().getTripStartDate();
    }

    private Map<String, List<UnbilledTripDTO>> segregateDataMonthwise(
            InvoiceSetting invoiceSetting, List<UnbilledTripDTO> unbilledTripDTOList) {

        Map<String, List<UnbilledTripDTO>> segregatedUnbilledTripDTOMap = new HashMap<>();

        // Null is treated the same as NOT_APPLICABLE: every trip goes into a single "anyMonth"
        // bucket.
        if (invoiceSetting.getMonthlySegregation() == null
                || MonthlySegregation.NOT_APPLICABLE.equals(invoiceSetting.getMonthlySegregation())) {
            segregatedUnbilledTripDTOMap.put("anyMonth", unbilledTripDTOList);
            return segregatedUnbilledTripDTOMap;
        }

        // Any setting other than TRIP_START_DATE groups trips by end date.
        Boolean segregateOnStartDate = MonthlySegregation.TRIP_START_DATE.equals(invoiceSetting.getMonthlySegregation())
                ? Boolean.TRUE : Boolean.FALSE;
        Calendar calendar = Calendar.getInstance();

        // Trips with no date for the chosen basis are dropped silently and are never invoiced in
        // this run.
        for (int i = 0; i < unbilledTripDTOList.size(); i++) {
            UnbilledTripDTO unbilledTripDTO = unbilledTripDTOList.get(i);
            Long timeForSegregation = segregateOnStartDate ? unbilledTripDTO.getTripStartDate() : unbilledTripDTO.getTripEndDate();
            if (timeForSegregation != null) {
                calendar.setTimeInMillis(timeForSegregation);
                // Keys hold the short month name and the year, so the same month of different years
                // gets its own bucket. The name follows the default locale and time zone.
                String month = new SimpleDateFormat("MMM yyyy").format(calendar.getTime());
                List<UnbilledTripDTO> monthwiseUnbilledTrips = segregatedUnbilledTripDTOMap.get(month);
                if (monthwiseUnbilledTrips == null) {
                    monthwiseUnbilledTrips = new ArrayList<>();
                    segregatedUnbilledTripDTOMap.put(month, monthwiseUnbilledTrips);
                }
                monthwiseUnbilledTrips.add(unbilledTripDTO);
            }
        }

        return segregatedUnbilledTripDTOMap;
    }

    private List<UnbilledTripDTO> fetchUnbilledTrips(InvoiceSetting invoiceSetting) {
        // Sets the context from the service type name; valueOf throws if BusinessContext has no
        // constant of that name. The trip fetch reads this context.
        UserContext.current().setBusinessContext(BusinessContext.valueOf(invoiceSetting.getServiceType().name()));

        List<String> clientCodes = new ArrayList<>();
        clientCodes.add(invoiceSetting.getClientCode());
        List<ServiceType> serviceTypes = new ArrayList<>();
        serviceTypes.add(invoiceSetting.getServiceType());
        // Window of 365 days of milliseconds (31,536,000,000) back from now; the two now() calls
        // may differ by a few milliseconds.
        Long fromDate = DateTime.now().getMillis() - 365L * 24 * 3600 * 1000;
        Long toDate = DateTime.now().getMillis();
        DateRangeBasis dateRangeBasis = DateRangeBasis.TRIP_START;

        return primeBillingService.fetchAllUnbilledTripDTOsByFilter(clientCodes, serviceTypes, null, null, null, null,
                null, null, null, fromDate, toDate, dateRangeBasis, true);
    }
}
