/*
 * Fetches unbilled consignments from the zoom billing client, either page by page by filter or in
 * batches by id. Paged calls go through the private fetchPaginatedConsignments, which tries a page
 * up to three times. It sends the business context of the current UserContext, so callers must set
 * that context first. fetchAllUnbilledConsignmentDTOsByFilter reads page one to learn the total
 * and then loops over the remaining pages. fetchAllUnbilledConsignmentsByIds sends the ids in
 * batches and turns any failure into an InvoicingException.
 */
package com.dortavik.invoicing.service.impl;

import com.google.common.collect.Lists;
import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.client.ZoomBillingClient;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.ZoomBillingService;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ZoomBillingServiceImpl implements ZoomBillingService {
  private static final Logger log = LoggerFactory.getLogger(ZoomBillingServiceImpl.class);
  /**
   * Page size for filter fetches, and also the divisor used to count the pages.
   */
  protected static final Integer DEFAULT_PAGE_SIZE = 500;
  /**
   * Maximum number of ids sent in one by-id request.
   */
  protected static final Integer DEFAULT_CONSIGNMENT_FETCH_SIZE = 500;

  @Autowired
  private ZoomBillingClient zoomBillingClient;

  @Override
  public List<UnbilledConsignmentDTO> fetchAllUnbilledConsignmentDTOsByFilter(ConsignmentFilterRequestDTO consignmentFilterRequestDTO, boolean aggregate) {
    List<UnbilledConsignmentDTO> aggregatedUnbilledConsignmentDTOList = new ArrayList<>();
    PaginatedResponse<UnbilledConsignmentDTO> paginatedResponse = fetchPaginatedConsignments(consignmentFilterRequestDTO, 1, DEFAULT_PAGE_SIZE);
    // Returns null, not an empty list, when the first page fails or is empty, so callers must
    // check for null.
    if (paginatedResponse == null || paginatedResponse.getContent() == null || paginatedResponse.getContent().isEmpty())
      return null;
    // Without aggregation only the first page is returned, which is at most 500 items.
    if (!aggregate)
      return paginatedResponse.getContent();
    aggregatedUnbilledConsignmentDTOList.addAll(paginatedResponse.getContent());
    // Pages are 1-based, since the first call asks for page 1. For example, with 1201 total
    // elements, 1201/500 gives 2 and the remainder of 201 adds one more, so there are 3 pages and
    // the loop fetches pages 2 and 3. With exactly 1000 there are 2 pages.
    Long iterationNeeded = paginatedResponse.getTotalElements() / DEFAULT_PAGE_SIZE;
    Boolean extraIterationNeeded = (paginatedResponse.getTotalElements() % DEFAULT_PAGE_SIZE == 0L) ? Boolean.FALSE : Boolean.TRUE;
    if (extraIterationNeeded)
      iterationNeeded++;
    for (int iter = 2; iter < iterationNeeded + 1; iter++) {
      paginatedResponse = fetchPaginatedConsignments(consignmentFilterRequestDTO, iter, DEFAULT_PAGE_SIZE);
      // A page that still fails after its retries fails the whole fetch rather than returning a
      // short aggregate.
      if (paginatedResponse == null)
        throw new InvoicingException("Unable to fetch unbilled consignments from zoom billing for page " + iter);
      // A page with null content is skipped, so the aggregate is shorter than the total.
      if (paginatedResponse.getContent() != null)
        aggregatedUnbilledConsignmentDTOList.addAll(paginatedResponse.getContent());
    }
    return aggregatedUnbilledConsignmentDTOList;
  }


  @Override
  public List<UnbilledConsignmentDTO> fetchAllUnbilledConsignmentsByIds(List<String> cnIds, String serviceType) {
    // Consecutive groups of at most 500 ids, so 1200 ids become batches of 500, 500 and 200. An
    // empty id list makes no requests and returns an empty list.
    List<List<String>> partition = Lists.partition(cnIds, DEFAULT_CONSIGNMENT_FETCH_SIZE);
    List<UnbilledConsignmentDTO> aggregatedConsignmentsList = new ArrayList<>();
    for (List<String> ids : partition) {
      try {
        // An unknown serviceType makes valueOf throw, which the catch rethrows like any failed
        // batch.
        Response<List<UnbilledConsignmentDTO>> unbilledConsignmentsResponse = this.zoomBillingClient.getUnbilledConsignmentDTOByIds(BusinessContext.valueOf(serviceType).name(), ids, false);
        // A null or empty response adds nothing to the result.
        if (unbilledConsignmentsResponse != null && CollectionUtils.isNotEmpty(unbilledConsignmentsResponse.getResponse()))
          aggregatedConsignmentsList.addAll(unbilledConsignmentsResponse.getResponse());
      } catch (Exception e) {
        log.error("Error in getting unbilled trips from prime billing, error {}", e);
        throw new InvoicingException("Unable to fetch unbilled consignments from zoom billing", e);
      }
    }
    return aggregatedConsignmentsList;
  }


  @Override
  public List<UnbilledConsignmentDTO> fetchPaginatedConsignments(ConsignmentFilterRequestDTO consignmentFilterRequestDTO, Integer pageNumber) {
    // Delegates with the default page size. pageNumber is 1-based, as in the aggregating loop.
    return fetchPaginatedConsignments(consignmentFilterRequestDTO, pageNumber, DEFAULT_PAGE_SIZE).getContent();
  }


  private PaginatedResponse<UnbilledConsignmentDTO> fetchPaginatedConsignments(ConsignmentFilterRequestDTO consignmentFilterRequestDTO, Integer pageNumber, Integer pageSize) {
    PaginatedResponse<UnbilledConsignmentDTO> paginatedResponse = null;
    // Up to three attempts with no delay between them. A successful call returns at once. After
    // three failures the initial null is returned, which callers take as failure.
    int retry = 0;
    while (retry < 3) {
      try {
        // The business context is read from UserContext on every attempt.
        paginatedResponse = this.zoomBillingClient.getUnbilledConsignmentsByFilters(UserContext.current().getBusinessContext().name(), pageNumber, pageSize, consignmentFilterRequestDTO);
        return paginatedResponse;
      } catch (Exception e) {
        // The exception is passed last so SLF4J logs its stack trace.
        log.error("Error in getting unbilled consignments from zoom billing for client codes = {}, pageNumber = {}", consignmentFilterRequestDTO.getClientCodes().toString(), pageNumber, e);
      }
      retry++;
    }
    return paginatedResponse;
  }
}
