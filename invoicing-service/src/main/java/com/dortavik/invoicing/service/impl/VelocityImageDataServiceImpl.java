/*
 * Reads signature image data from classpath text files once, when the class is initialised, and
 * returns it by service type and a stamp flag. A static block fills six fields from six resources.
 * It then points the GREEN pair at the PRIME values and the ZOOM_RETAIL pair at the ZOOM_FRANCHISE
 * values. getAuthorisedSignatoryImageDataString only reads these static fields, so every lookup
 * returns what was loaded at class initialisation.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.service.VelocityImageDataService;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class VelocityImageDataServiceImpl implements VelocityImageDataService {

  private static final Logger log = LoggerFactory.getLogger(VelocityImageDataServiceImpl.class);

  /**
   * Names of the resources, looked up from the classpath root. GREEN and ZOOM_RETAIL have no files
   * of their own because they reuse the PRIME and ZOOM_FRANCHISE contents.
   */
  private static final String PRIME_SIGNATURE_FILENAME = "prime-signature.txt";
  private static final String PRIME_SIGNATURE_WITH_STAMP_FILENAME = "prime-signature-with-stamp.txt";

  private static final String ZOOM_CORPORATE_SIGNATURE_FILENAME = "zoom-corporate-signature.txt";
  private static final String ZOOM_CORPORATE_SIGNATURE_WITH_STAMP_FILENAME = "zoom-corporate-signature-with-stamp.txt";

  private static final String ZOOM_FRANCHISE_SIGNATURE_FILENAME = "zoom-franchise-signature.txt";
  private static final String ZOOM_FRANCHISE_SIGNATURE_WITH_STAMP_FILENAME = "zoom-franchise-signature-with-stamp.txt";


  /**
   * These fields are not final because the static block assigns them. Each holds the full text of
   * one resource after loading.
   */
  private static String PRIME_SIGNATURE = "";
  private static String PRIME_SIGNATURE_WITH_STAMP = "";

  private static String GREEN_SIGNATURE = "";
  private static String GREEN_SIGNATURE_WITH_STAMP = "";

  private static String ZOOM_CORPORATE_SIGNATURE = "";
  private static String ZOOM_CORPORATE_SIGNATURE_WITH_STAMP = "";

  private static String ZOOM_FRANCHISE_SIGNATURE = "";
  private static String ZOOM_FRANCHISE_SIGNATURE_WITH_STAMP = "";

  private static String ZOOM_RETAIL_SIGNATURE = "";
  private static String ZOOM_RETAIL_SIGNATURE_WITH_STAMP = "";

  static {
    ClassLoader classLoader = VelocityImageDataServiceImpl.class.getClassLoader();

    // A single try covers all six reads. An IOException in any read skips every read after it, and
    // those fields keep their initial values. The alias assignments below still run.
    try {
      // A missing resource yields a null stream; each stream is closed once it has been read.
      try (InputStream inputStream = classLoader.getResourceAsStream(PRIME_SIGNATURE_FILENAME)) {
        PRIME_SIGNATURE = IOUtils.toString(inputStream);
      }

      try (InputStream inputStream = classLoader.getResourceAsStream(PRIME_SIGNATURE_WITH_STAMP_FILENAME)) {
        PRIME_SIGNATURE_WITH_STAMP = IOUtils.toString(inputStream);
      }

      try (InputStream inputStream = classLoader.getResourceAsStream(ZOOM_CORPORATE_SIGNATURE_FILENAME)) {
        ZOOM_CORPORATE_SIGNATURE = IOUtils.toString(inputStream);
      }

      try (InputStream inputStream = classLoader.getResourceAsStream(ZOOM_CORPORATE_SIGNATURE_WITH_STAMP_FILENAME)) {
        ZOOM_CORPORATE_SIGNATURE_WITH_STAMP = IOUtils.toString(inputStream);
      }

      try (InputStream inputStream = classLoader.getResourceAsStream(ZOOM_FRANCHISE_SIGNATURE_FILENAME)) {
        ZOOM_FRANCHISE_SIGNATURE = IOUtils.toString(inputStream);
      }

      try (InputStream inputStream = classLoader.getResourceAsStream(ZOOM_FRANCHISE_SIGNATURE_WITH_STAMP_FILENAME)) {
        ZOOM_FRANCHISE_SIGNATURE_WITH_STAMP = IOUtils.toString(inputStream);
      }

    } catch (IOException e) {
      // The failure goes only to standard error, not to the class logger, and initialisation
      // carries on.
      e.printStackTrace();
    }

    // This must come after the reads, because it takes whatever the PRIME fields hold at this
    // point. Moved above the try, it would capture the initial values.
    GREEN_SIGNATURE = PRIME_SIGNATURE;
    GREEN_SIGNATURE_WITH_STAMP = PRIME_SIGNATURE_WITH_STAMP;

    ZOOM_RETAIL_SIGNATURE = ZOOM_FRANCHISE_SIGNATURE;
    ZOOM_RETAIL_SIGNATURE_WITH_STAMP = ZOOM_FRANCHISE_SIGNATURE_WITH_STAMP;
  }

  @Override
  public String getAuthorisedSignatoryImageDataString(ServiceType serviceType, boolean withStamp) {
    // Each known type picks its pair by withStamp. Any other ServiceType falls to the default,
    // which returns the unstamped PRIME signature and ignores withStamp.
    switch (serviceType) {
      case PRIME:
        return withStamp ? PRIME_SIGNATURE_WITH_STAMP : PRIME_SIGNATURE;
      case GREEN:
        return withStamp ? GREEN_SIGNATURE_WITH_STAMP : GREEN_SIGNATURE;
      case ZOOM_CORPORATE:
        return withStamp ? ZOOM_CORPORATE_SIGNATURE_WITH_STAMP : ZOOM_CORPORATE_SIGNATURE;
      case ZOOM_FRANCHISE:
        return withStamp ? ZOOM_FRANCHISE_SIGNATURE_WITH_STAMP: ZOOM_FRANCHISE_SIGNATURE;
      case ZOOM_RETAIL:
        return withStamp ? ZOOM_RETAIL_SIGNATURE_WITH_STAMP: ZOOM_RETAIL_SIGNATURE;
      default:
        return PRIME_SIGNATURE;
    }
  }
}
