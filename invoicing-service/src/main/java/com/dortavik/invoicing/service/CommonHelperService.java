/*
 * Declares shared helpers for S3 storage, zipped exports, enum string mappings and status actions
 * on invoice DTOs.
 */
package com.dortavik.invoicing.service;

import com.amazonaws.services.s3.model.S3Object;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.invoicing.dtos.InvoiceDTO;

import java.util.List;
import java.util.Map;

public interface CommonHelperService {

    /**
     * The whole archive comes back as one byte array held in memory.
     */
    byte[] getZippedExport(Map<String, String> fileNameVsS3Key);

    /**
     * Returns nothing, so any result is set on the given DTOs.
     */
    void percolateStatusActionMap(List<InvoiceDTO> invoiceDTOS, EntityType entityType);

    Map<String, String> getEnumStringMapping();

    String uploadFile(String fileName, String uploadPath, byte[] byteArr);

    S3Object getS3File(String keyName);
}
