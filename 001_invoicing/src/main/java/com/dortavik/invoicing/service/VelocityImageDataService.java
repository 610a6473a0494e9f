package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.ServiceType;

/**
 * Gives the signatory image data; fetchLatest selects whether the newest copy is loaded.
 */
public interface VelocityImageDataService {

  String getAuthorisedSignatoryImageDataString(ServiceType serviceType, boolean fetchLatest);

}
