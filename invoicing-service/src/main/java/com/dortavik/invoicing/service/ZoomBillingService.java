package com.dortavik.invoicing.service;

import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.util.List;

/**
 * Fetches unbilled consignments by filter, by ids, or as one page by page number.
 */
public interface ZoomBillingService {

  List<UnbilledConsignmentDTO> fetchAllUnbilledConsignmentDTOsByFilter(ConsignmentFilterRequestDTO requestDTO, 
        boolean aggregate);

  List<UnbilledConsignmentDTO> fetchAllUnbilledConsignmentsByIds(List<String> consignmentIds, String serviceType);

  List<UnbilledConsignmentDTO> fetchPaginatedConsignments(ConsignmentFilterRequestDTO requestDTO, Integer pageNumber);
}
