/*
 * Defines the date fields an annexure can be sorted on, each with a display label and the name of
 * the record field to sort by, plus static lookup tables keyed by service type. PRIME and GREEN
 * may sort by trip start or end date, while the other service types listed may sort by CN booking
 * or delivery date, and each type has a default basis. The nested direction enum gives every basis
 * a default direction. All tables are filled in static initializers when the class loads, and a
 * lookup for a service type with no entry returns null.
 */
package com.dortavik.invoicing.enums;

import com.dortavik.cms.constants.ServiceType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum AnnexureSortBasis {
  TRIP_START_DATE("Trip Start Date", "tripStartTimestamp"),
  TRIP_END_DATE("Trip End Date", "tripEndTimestamp"),
  CN_BOOKING_DATE("CN Booking Date", "cnBookingTimestamp"),
  CN_DELIVERY_DATE("CN Delivery Date", "cnDeliveryTimestamp");

  /**
   * Allowed sort bases per service type, in the order listed; a service type with no entry here
   * gets null from get.
   */
  private static Map<ServiceType, List<AnnexureSortBasis>> serviceTypeAnnexureSortBasisMap =
      new HashMap<>();
  /**
   * Basis used when none is chosen; each default is the first entry of that service type's allowed
   * list, e.g. PRIME defaults to TRIP_START_DATE.
   */
  private static Map<ServiceType, AnnexureSortBasis> defaultAnnexureSortBasis = new HashMap<>();

  static {

    // Service Type to Annexure Sort Basis Map
    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.PRIME, Arrays.asList(TRIP_START_DATE, TRIP_END_DATE));
    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.GREEN, Arrays.asList(TRIP_START_DATE, TRIP_END_DATE));

    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.ZOOM_CORPORATE, Arrays.asList(CN_BOOKING_DATE, CN_DELIVERY_DATE));
    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.DORTAVIK_AIR, Arrays.asList(CN_BOOKING_DATE, CN_DELIVERY_DATE));
    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.ZOOM_FRANCHISE, Arrays.asList(CN_BOOKING_DATE, CN_DELIVERY_DATE));
    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.ZOOM_RETAIL, Arrays.asList(CN_BOOKING_DATE, CN_DELIVERY_DATE));
    serviceTypeAnnexureSortBasisMap.put(
        ServiceType.ZOOM_ECOMMERCE, Arrays.asList(CN_BOOKING_DATE, CN_DELIVERY_DATE));

    // Default Annexure Sort Basis as per the service type
    defaultAnnexureSortBasis.put(ServiceType.PRIME, TRIP_START_DATE);
    defaultAnnexureSortBasis.put(ServiceType.GREEN, TRIP_START_DATE);

    defaultAnnexureSortBasis.put(ServiceType.ZOOM_CORPORATE, CN_BOOKING_DATE);
    defaultAnnexureSortBasis.put(ServiceType.DORTAVIK_AIR, CN_BOOKING_DATE);
    defaultAnnexureSortBasis.put(ServiceType.ZOOM_FRANCHISE, CN_BOOKING_DATE);
    defaultAnnexureSortBasis.put(ServiceType.ZOOM_RETAIL, CN_BOOKING_DATE);
    defaultAnnexureSortBasis.put(ServiceType.ZOOM_ECOMMERCE, CN_BOOKING_DATE);
  }

  private String displayName;
  private String sortField;

  /**
   * displayName is the label returned by getStr, and sortField is the property returned by
   * getSortField, e.g. CN_DELIVERY_DATE gives cnDeliveryTimestamp.
   */
  AnnexureSortBasis(String displayName, String sortField) {
    this.displayName = displayName;
    this.sortField = sortField;
  }

  /**
   * Returns the shared map itself, not a copy, so a put made through it is seen by every later
   * caller.
   */
  public static Map<ServiceType, List<AnnexureSortBasis>> getServiceTypeAnnexureSortBasisMap() {
    return serviceTypeAnnexureSortBasisMap;
  }

  public static Map<ServiceType, AnnexureSortBasis> getDefaultAnnexureSortBasis() {
    return defaultAnnexureSortBasis;
  }

  /* Getters */

  public String getStr() {
    return this.displayName;
  }

  public String getSortField() {
    return this.sortField;
  }

  /**
   * Sort direction for annexures; its static map, keyed by the outer enum's constants, gives all
   * four bases ASCENDING as the default.
   */
  public enum AnnexureSortDirection {
    ASCENDING("Ascending"),
    DESCENDING("Descending");

    private static Map<AnnexureSortBasis, AnnexureSortDirection> defaultAnnexureSortDirection =
        new HashMap<>();
    private String displayName;

    static {

      defaultAnnexureSortDirection.put(TRIP_START_DATE, ASCENDING);
      defaultAnnexureSortDirection.put(TRIP_END_DATE, ASCENDING);
      defaultAnnexureSortDirection.put(CN_BOOKING_DATE, ASCENDING);
      defaultAnnexureSortDirection.put(CN_DELIVERY_DATE, ASCENDING);
    }

    AnnexureSortDirection(String displayName) {
      this.displayName = displayName;
    }

    public static Map<AnnexureSortBasis, AnnexureSortDirection> getDefaultAnnexureSortDirection() {
      return defaultAnnexureSortDirection;
    }
  }
}
