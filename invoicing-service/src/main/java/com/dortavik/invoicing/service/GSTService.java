/*
 * Declares GST detail lookups for a pair of states; the longer overload also takes the client's
 * GST number and PAN.
 */
package com.dortavik.invoicing.service;

import com.dortavik.meta.dtos.GstDetailsDTO;

public interface GSTService {

    GstDetailsDTO getGstDetails(String dortavikState, String clientState);

    GstDetailsDTO getGstDetails(String dortavikState, String clientState, String clientGst, String clientPan);
}
