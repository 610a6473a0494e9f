/*
 * Declares file imports by ImportType, recorded as an ImportLog. Logs fetched by key and per-type
 * samples come back as byte responses.
 */
package com.dortavik.invoicing.service;

import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.enums.ImportType;

import java.io.IOException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.multipart.MultipartFile;

public interface ImportService {

    ImportLog executeImport(MultipartFile file, ImportType importType);

    ResponseEntity<byte[]> getImportLog(String key);

    /**
     * Only the sample download declares IOException.
     */
    ResponseEntity<byte[]> getSample(ImportType importType) throws IOException;
}
