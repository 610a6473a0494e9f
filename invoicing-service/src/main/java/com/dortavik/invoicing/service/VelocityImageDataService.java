package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.ServiceType;

/**
 * Gives the signatory image data; withStamp selects the copy with the stamp.
 */
public interface VelocityImageDataService {

  String getAuthorisedSignatoryImageDataString(ServiceType serviceType, boolean withStamp);

}
