/*
 * Builds invoices for the unbilled trips carried by a prime invoicing task, and estimates how many
 * invoices such tasks will produce. generateInvoice marks the parent task running, sets the
 * business context from the service type and delegates to _doGenerateInvoice, which runs
 * processInvoice and then populateInvoiceDetails. It then stores the task as COMPLETED and
 * releases the trip locks even on failure. generateSplitInvoice divides one trip's pre-tax amount
 * across several billing addresses by ratio. getInvoiceCountMap groups trips the way the client's
 * GST applicability dictates and counts the groups.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientDTO.ClientAddressDTO;
import com.dortavik.finance.context.UserContext;
import com.dortavik.invoicing.constants.InvoiceCreationTaskStatus;
import com.dortavik.invoicing.dtos.ClientBillingDTO;
import com.dortavik.invoicing.dtos.SplitRequestDTO;
import com.dortavik.invoicing.dtos.UnbilledTripDTO;
import com.dortavik.invoicing.entity.commonmongo.MongoRepoHelper;
import com.dortavik.invoicing.entity.mongo.ParentInvoicingTask;
import com.dortavik.invoicing.entity.mongo.PrimeInvoicingTask;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.enums.GstApplicability;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.BaseAsyncInvoicingEngine;
import com.dortavik.invoicing.service.ClientService;
import com.dortavik.invoicing.service.GSTService;
import com.dortavik.invoicing.service.InvoiceCreationTaskService;
import com.dortavik.invoicing.service.InvoiceHelperService;
import com.dortavik.invoicing.service.InvoiceNotificationService;
import com.dortavik.invoicing.service.InvoiceTripDetailsService;
import com.dortavik.invoicing.service.InvoiceUploadService;
import com.dortavik.invoicing.service.PrimeBillingService;
import com.dortavik.invoicing.utils.CommonUtils;
import com.dortavik.meta.dtos.GstDetailsDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;

@Slf4j
@Service("primeInvoicingEngine")
public class PrimeInvoicingEngine implements BaseAsyncInvoicingEngine<PrimeInvoicingTask, SplitRequestDTO> {

  private final InvoiceUtils invoiceUtils;
  private final InvoiceTripDetailsService invoiceTripDetailsService;
  private final InvoiceUploadService invoiceUploadService;
  private final ClientService clientService;
  private final GSTService gstService;
  private final InvoiceHelperService invoiceHelperService;
  private final InvoiceNotificationService invoiceNotificationService;
  private final PrimeBillingService primeBillingService;
  private final InvoiceCreationTaskService invoiceCreationTaskService;

  private final MongoRepoHelper mongoRepoHelper;

  @Autowired
  public PrimeInvoicingEngine(InvoiceUtils invoiceUtils, GSTService gstService,
      InvoiceUploadService invoiceUploadService, ClientService clientService,
      InvoiceTripDetailsService invoiceTripDetailsService,
      InvoiceHelperService invoiceHelperService,
      InvoiceNotificationService invoiceNotificationService,
      PrimeBillingService primeBillingService,
      InvoiceCreationTaskService invoiceCreationTaskService,
      MongoRepoHelper mongoRepoHelper) {
    this.invoiceUtils = invoiceUtils;
    this.gstService = gstService;
    this.invoiceTripDetailsService = invoiceTripDetailsService;
    this.invoiceUploadService = invoiceUploadService;
    this.clientService = clientService;
    this.invoiceHelperService = invoiceHelperService;
    this.invoiceNotificationService = invoiceNotificationService;
    this.primeBillingService = primeBillingService;
    this.invoiceCreationTaskService = invoiceCreationTaskService;
    this.mongoRepoHelper = mongoRepoHelper;
  }

  @Override
  public void generateInvoice(PrimeInvoicingTask invoiceTask) {
    // The watch is stopped only after invoice generation returns, so totalTimeMillis is recorded
    // only when the run reaches the completion steps.
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    invoiceTask.setStartTimeMillis(DateTime.now().getMillis());
    List<UnbilledTripDTO> unbilledTripDTOList = invoiceTask.getUnbilledTrips();
    try {
      // The returned parent task is held until the end so markAsCompleted can update that same
      // parent with this task's id.
      ParentInvoicingTask parentInvoicingTask = invoiceCreationTaskService
          .markAsRunning(invoiceTask.getParentTaskId());

      ServiceType serviceType = CommonUtils.getServiceType(invoiceTask.getServiceType());
      // Sets the business context on the current UserContext before any downstream call; role
      // checks such as RoleValidationServiceImpl choose which role to require from this context.
      UserContext.current().setBusinessContext(
          CommonUtils.serviceTypeIntoBusinessContext(serviceType));
      log.info("Invoicing task starting for client: {}, No. of trips to be billed : {}",
          invoiceTask.getClientCode(),
          unbilledTripDTOList.size());

      // _doGenerateInvoice catches its own exceptions and reports them by email, so a failed
      // invoice still lets this task be marked COMPLETED below.
      _doGenerateInvoice(invoiceTask.getClientCode(), unbilledTripDTOList,
          invoiceTask.getCustomState(),
          serviceType,
          invoiceTask.getFrom(),
          invoiceTask.getTo(),
          invoiceTask.getClientState(), invoiceTask.getDortavikState(),
          invoiceTask.getClientAddressHash());
      stopWatch.stop();
      invoiceTask.setInvoiceCreationTaskStatus(InvoiceCreationTaskStatus.COMPLETED);
      invoiceTask.setTotalTimeMillis(stopWatch.getTotalTimeMillis());
      invoiceTask.setUpdatedAt(DateTime.now().getMillis());
      invoiceCreationTaskService.create(invoiceTask);
      invoiceCreationTaskService
          .markAsCompleted(parentInvoicingTask, invoiceTask.getId());
    } finally {
      // release the locks held on the billed trips, also when an earlier step throws
      List<String> lockIds = new ArrayList<String>();
      unbilledTripDTOList.forEach(ubtd -> {
        lockIds.add(MongoRepoHelper.getTripLockId(ubtd));
      });
      mongoRepoHelper.deleteByIdIn(lockIds);
    }
  }

  @Override
  public Map<String, Integer> getInvoiceCountMap(List<PrimeInvoicingTask> invoiceTasks) {
    // Keys are client codes; values come from getInvoicesCount, which can be null for an unhandled
    // GST applicability.
    Map<String, Integer> clientVsInvoiceCount = Maps.newHashMap();
    for (PrimeInvoicingTask invoiceTask : invoiceTasks) {
      // Tasks that share a client code add their counts together for that client.
      clientVsInvoiceCount
          .merge(invoiceTask.getClientCode(),
              getInvoicesCount(invoiceTask.getClientCode(), invoiceTask.getUnbilledTrips()),
              Integer::sum);
    }
    return clientVsInvoiceCount;
  }

  @Override
  public void generateSplitInvoice(PrimeInvoicingTask invoiceTask,
      List<SplitRequestDTO> splitDetails) {

    // Only the first trip is split; an empty trip list makes List.get(0) throw
    // IndexOutOfBoundsException before anything is created.
    UnbilledTripDTO unbilledTripDTO = invoiceTask.getUnbilledTrips().get(0);

    // The issuing state is the trip's origin state code, and it is reused for every split.
    String dortavikState = unbilledTripDTO.getFromStateCode();
    List<Invoice> invoices = Lists.newArrayList();
    List<String> successAndFailureRecord = Lists.newArrayList();

    // Ratios are weights, not percentages, so they need not add up to 1 or 100. For ratios 1 and 3
    // the total is 4, and a zero total makes every divide below throw ArithmeticException.
    BigDecimal totalRatio = splitDetails.stream().map(SplitRequestDTO::getRatio)
        .reduce(BigDecimal.ZERO,
            BigDecimal::add);

    for (SplitRequestDTO currentDetails : splitDetails) {
      ClientAddressDTO billingAddress = clientService
          .getClientAddress(currentDetails.getBillingAddressHash());
      String clientPan = billingAddress.getPan();
      // Share = ratio × pre-tax ÷ total, at 4 decimals, rounded half-up. With 1000 and ratios 1
      // and 3 this gives 250.0000 and 750.0000; with ratios 1, 1 and 1 on 100, each share is
      // 33.3333 and the sum is 99.9999.
      BigDecimal currentInvoiceAmount = currentDetails.getRatio()
          .multiply(unbilledTripDTO.getPreTaxAmount())
          .divide(totalRatio, 4, BigDecimal.ROUND_HALF_UP);
      GstDetailsDTO gstDetailsDTO = gstService
          .getGstDetails(dortavikState, currentDetails.getBillingStateCode(),
              billingAddress.getGstin(), billingAddress.getPan());

      // Validation runs for each split before anything is persisted, so one invalid billing
      // address stops the whole split.
      invoiceUtils.validateGstDetails(gstDetailsDTO, clientService.isGstValid(billingAddress));

      // The GSTIN printed on the invoice comes from the split request, while the GST lookup above
      // used the stored address's GSTIN.
      ClientBillingDTO clientDetails = ClientBillingDTO.builder()
          .clientAddress(clientService.getSanitizedAddress(billingAddress))
          .clientCode(invoiceTask.getClientCode()).clientGST(currentDetails.getGstin())
          .clientPan(clientPan)
          .build();

      Invoice invoice = invoiceUtils
          .populateInvoice(clientDetails, gstDetailsDTO, billingAddress,
              dortavikState, currentDetails.getBillingStateCode(),
              currentInvoiceAmount, CommonUtils.getServiceType(invoiceTask.getServiceType()),
              invoiceTask.getFrom(), invoiceTask.getTo());
      invoices.add(invoice);
    }

    // The list is empty only when splitDetails is empty, because every loop pass either adds an
    // invoice or throws.
    if (CollectionUtils.isEmpty(invoices)) {
      throw new InvoicingException("Unable to generate split invoice.");
    }
    log.info("Created {} invoices for componentId {}", invoices.size(),
        unbilledTripDTO.getTripBookId());
    // All split invoices are persisted and communicated together before any PDF is generated.
    invoiceHelperService.createAndCommunicateForSplitInvoice(invoices, unbilledTripDTO);
    log.info("Creating invoice pdf");

    // Each invoice's PDF upload is tried on its own, so one failure does not stop the rest; the
    // record keeps either the URL or the error message for the summary email.
    for (Invoice invoice : invoices) {
      try {
        String url = invoiceUploadService.generateInvoiceAndUpload(invoice);
        successAndFailureRecord.add("Invoice " + invoice.getInvoiceNumber() + ": " + url);
      } catch (Exception e) {
        log.error("Error in creation/upload of invoice. Error: {}", ExceptionUtils.getFullStackTrace(e));
        successAndFailureRecord.add("Invoice " + invoice.getInvoiceNumber() +
            ": FAILED with error " + e.getMessage());
      }
    }

    invoiceNotificationService
        .sendInvoiceCreationInternalEmail(invoiceTask.getClientCode(),
            successAndFailureRecord.toString());

  }

  /**
   * Failures are caught and mailed rather than rethrown. The mail maps the trip-id list to the
   * invoice URL on success or to the full stack trace on failure.
   */
  private void _doGenerateInvoice(String clientCode,
      List<UnbilledTripDTO> unbilledTrips, String customState, ServiceType serviceType,
      Long from, Long to, String clientState, String dortavikState, String clientAddressHash) {

    List<String> tripIds = unbilledTrips.stream().map(UnbilledTripDTO::getTripId)
        .collect(Collectors.toList());
    Map<String, String> successAndFailures = Maps.newHashMap();
    // This call sits outside the try, so a failure here propagates to generateInvoice instead of
    // being mailed.
    GstApplicability gstApplicability = clientService.getGstApplicability(clientCode);
    try {
      log.info("Address hash to fetch {}", clientAddressHash);
      ClientAddressDTO clientAddress = clientService.getClientAddress(clientAddressHash);

      // When any of these trips is already invoiced, the method returns before the summary email,
      // so nothing is sent.
      if (invoiceTripDetailsService.invoiceExistsForTrips(tripIds)) {
        log.info("Invoice already exists for client {} and trip {}", clientCode, tripIds.toString());
        return;
      }

      log.info("Trying to generate invoice for client {} : {} for dortavik state {} and client "
              + "state {} for trips {}",
          clientCode, gstApplicability, dortavikState, clientState, tripIds);
      successAndFailures.put(tripIds.toString(), processInvoice(clientCode, clientState, clientAddress, dortavikState,
          unbilledTrips, clientService.isGstValid(clientAddress), serviceType, from, to));

    } catch (Exception e) {
      log.error("Invoice creation failed for client {}, dortavik state {}, client state {} and "
              + "TripBook Ids {}. Error : {}", clientCode, dortavikState, clientState, tripIds,
          ExceptionUtils.getFullStackTrace(e));
      // The failure entry uses the same key as success, so the map always holds exactly one entry
      // when the email is sent.
      successAndFailures.put(tripIds.toString(), ExceptionUtils.getFullStackTrace(e));
    }

    invoiceNotificationService
        .sendInvoiceCreationInternalEmail(clientCode,
            successAndFailures.toString());
  }

  /**
   * Works in a fixed order: GST details, validation, building the invoice, persisting and
   * communicating it, requesting documents, then uploading the PDF. It returns the upload URL.
   */
  private String processInvoice(String clientCode, String clientState, ClientAddressDTO clientAddress,
      String dortavikState, List<UnbilledTripDTO> unbilledTrips, boolean isGstValid,
      ServiceType serviceType, Long from, Long to) {
    GstDetailsDTO gstDetailsDTO = gstService
        .getGstDetails(dortavikState, clientState, clientAddress.getGstin(),
            clientAddress.getPan());

    invoiceUtils.validateGstDetails(gstDetailsDTO, isGstValid);

    Invoice invoice = populateInvoiceDetails(clientCode,
        dortavikState, clientState, clientAddress, gstDetailsDTO, unbilledTrips, serviceType,
        from, to);

    log.info("Created invoice with no. : {}", invoice.getInvoiceNumber());
    // The invoice is reassigned because the next step needs invoice.getId() from the returned
    // instance.
    invoice = invoiceHelperService.createAndCommunicateForTrips(invoice, unbilledTrips);

    invoiceHelperService
        .sendDocumentPreparationRequestForTrips(invoice.getId(), invoice.getServiceType().name());
    return invoiceUploadService.generateInvoiceAndUpload(invoice);
  }

  private Invoice populateInvoiceDetails(String clientCode, String dortavikState,
      String clientState, ClientAddressDTO clientAddress, GstDetailsDTO gstDetailsDTO,
      List<UnbilledTripDTO> unbilledTripDTOList, ServiceType serviceType,
      Long from, Long to) {
    // An empty list is rejected here; otherwise the sum would be zero and fail with a less
    // specific message.
    if (CollectionUtils.isEmpty(unbilledTripDTOList)) {
      throw new InvoicingException("No trips to generate invoice.");
    }
    BigDecimal baseInvoiceAmount = BigDecimal.ZERO;
    // The base amount adds up each trip's pre-tax amount plus its return trip's, if there is one.
    // Trips of 500 with a 300 return and of 200 total 1000.
    for (UnbilledTripDTO unbilledTripDTO : unbilledTripDTOList) {
      baseInvoiceAmount = baseInvoiceAmount.add(unbilledTripDTO.getPreTaxAmount());
      if (unbilledTripDTO.getReturnTrip() != null) {
        baseInvoiceAmount = baseInvoiceAmount.add(unbilledTripDTO.getReturnTrip().getPreTaxAmount());
      }
    }

    // compareTo ignores scale, so 0.00 also counts as zero; zero and negative sums get separate
    // messages.
    if (BigDecimal.ZERO.compareTo(baseInvoiceAmount) == 0) {
      throw new InvoicingException("Base Invoice amount cannot be 0.");
    }

    if (BigDecimal.ZERO.compareTo(baseInvoiceAmount) > 0) {
      throw new InvoicingException("Base Invoice amount cannot be negative.");
    }

    ClientBillingDTO clientBillingDTO = clientService
        .getClientBillingDetails(clientCode, clientAddress);
    return invoiceUtils
        .populateInvoice(clientBillingDTO, gstDetailsDTO, clientAddress, dortavikState, clientState,
            baseInvoiceAmount, serviceType, from, to);

  }

  /**
   * Counts the invoices a client's trips would produce without creating any, using the same
   * grouping keys the GST applicability implies.
   */
  private Integer getInvoicesCount(String clientCode, List<UnbilledTripDTO> unbilledTripsForClient) {
    // Groups trips by origin state; only the FIXED, CUSTOM and ORIGIN branch reads this map.
    Map<String, List<UnbilledTripDTO>> dortavikStateVsUnbilledTrips = Maps.newHashMap();
    unbilledTripsForClient.forEach(unbilledTrip -> {
      dortavikStateVsUnbilledTrips.computeIfAbsent(unbilledTrip.getFromStateCode(),
          k -> new ArrayList<>()).add(unbilledTrip);
    });

    int countOfInvoices = 0;
    // For FIXED, CUSTOM or ORIGIN there is one invoice per origin state and client address. Trips
    // (KA,h1), (KA,h1), (KA,h2) and (MH,h1) give 2 + 1 = 3.
    switch (clientService.getGstApplicability(clientCode)
        ) {
      case FIXED:
      case CUSTOM:
      case ORIGIN:
        for (String state : dortavikStateVsUnbilledTrips.keySet()) {
          List<UnbilledTripDTO> unbilledTripsForState = dortavikStateVsUnbilledTrips.get(state);
          // Collectors.groupingBy throws NullPointerException if a trip's client address hash is
          // null.
          Map<String, List<UnbilledTripDTO>> tripsGroupedByClientAddress = unbilledTripsForState.stream()
              .collect(Collectors.groupingBy(UnbilledTripDTO::getClientAddressHash));
          countOfInvoices += tripsGroupedByClientAddress.keySet().size();
        }
        return countOfInvoices;

      // DESTINATION splits further by destination state, so (KA→MH,h1) and (KA→TN,h1) count as 2
      // invoices where ORIGIN would count 1.
      case DESTINATION:
        Map<MultiKey, List<UnbilledTripDTO>> distinctOriginDestinationForTrips = Maps.newHashMap();
        unbilledTripsForClient.forEach(unbilledTrip -> {
          invoiceUtils
              .addMultiKeyAndValue(distinctOriginDestinationForTrips,
                  new MultiKey(unbilledTrip.getFromStateCode(),
                      unbilledTrip.getToStateCode()), unbilledTrip);
        });
        for (MultiKey multiKey : distinctOriginDestinationForTrips.keySet()) {
          List<UnbilledTripDTO> unbilledTrips = distinctOriginDestinationForTrips.get(multiKey);
          Map<String, List<UnbilledTripDTO>> tripsGroupedByClientAddress = unbilledTrips.stream()
              .collect(Collectors.groupingBy(UnbilledTripDTO::getClientAddressHash));
          countOfInvoices += tripsGroupedByClientAddress.keySet().size();
        }
        return countOfInvoices;

      // Any other applicability returns null (every current value is handled above).
      default:
        return null;
    }
  }
}
