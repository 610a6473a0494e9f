/*
 * Static helpers that read trip annexure records (one TripBookAnnexureDto or a list of them) and
 * return display values: dd/MM/yyyy dates in the Asia/Kolkata zone, whole-day counts, HTML-escaped
 * custom-field maps, and charge totals. Every charge method builds a BigDecimal sum and passes it
 * to AnnexurePdfUtils.roundNumber. The ones named with Decimal pass it to simplifyNumber instead.
 * Every charge method catches any exception and returns "0", or "0.00" for the Decimal ones, so a
 * bad record never stops the caller. The date, day-count and field-map methods have no such catch
 * for missing details, so those failures reach the caller. Each per-trip charge method and its
 * list "total" counterpart apply the same filters and the same parsing to each trip.
 */
package com.dortavik.invoicing.utils;

import com.dortavik.prime.billing.dto.tripbook.BasicDetailDto;
import com.dortavik.prime.billing.dto.tripbook.ClientCustomFieldDto;
import com.dortavik.prime.billing.dto.tripbook.DetentionChargeDto;
import com.dortavik.prime.billing.dto.tripbook.FreightDetailDto;
import com.dortavik.prime.billing.dto.tripbook.LoadingUnloadingChargeDto;
import com.dortavik.prime.billing.dto.tripbook.OtherChargeDto;
import com.dortavik.prime.billing.dto.tripbook.PodCustomFieldDto;
import com.dortavik.prime.billing.dto.tripbook.TripBookAnnexureDto;
import com.dortavik.prime.billing.dto.tripbook.TripBookLiteDto;
import com.dortavik.prime.billing.enums.ClientWarehouseActivityType;
import com.dortavik.prime.billing.enums.ClientWarehouseType;
import com.dortavik.prime.billing.enums.DetentionApplicability;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and constants; nothing is shared between calls, so the methods can be
 * called in any order.
 */
public class VelocityPrimeUtils {

  private static final Logger log = LoggerFactory.getLogger(VelocityPrimeUtils.class);

  /**
   * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds; transitDays divides an elapsed-millisecond span
   * by this to get days.
   */
  public static final long millisInADay = 86400000;

  /**
   * Returns the checkout date of the first UNLOADING detention entry, taking the POD timestamp or
   * the pilot-app timestamp depending on the trip's detention applicability.
   */
  public static String dateOfUnloading(TripBookAnnexureDto tripBookAnnexureDto) {

    // Read once for the trip; the same mode decides the timestamp for every entry in the loop
    // below.
    DetentionApplicability detentionApplicability =
        tripBookAnnexureDto.getDetentionChargeDetails().getDetentionApplicability();
    // Pinning the zone makes the printed day the Kolkata calendar day whatever the server's
    // default zone is, so an instant late in the UTC evening can print as the next day.
    DateTimeFormatter formatter =
        DateTimeFormat.forPattern("dd/MM/yyyy")
            .withZone(DateTimeZone.forID("Asia/Kolkata"));

    for (DetentionChargeDto detentionChargeDto :
        tripBookAnnexureDto.getDetentionChargeDetails().getDetentionChargeDtos()) {

      // The first UNLOADING entry returns at once, so later UNLOADING entries are never read. If
      // the mode is neither of the two below, no entry returns and the loop runs to the end.
      if (detentionChargeDto.getCwhType().equals(ClientWarehouseType.UNLOADING)) {

        if (detentionApplicability.equals(DetentionApplicability.BASED_ON_POD_READIN)) {
          return formatter.print(detentionChargeDto.getPodCheckOutTimestamp());

        } else if (detentionApplicability.equals(
            DetentionApplicability.AS_CAPTURED_THROUGH_PILOT_APP)) {
          return formatter.print(detentionChargeDto.getPrimeCheckOutTimestamp());
        }
      }
    }
    // Reached when there is no UNLOADING entry or the applicability mode is some other value.
    return "";
  }

  /**
   * Adds up detention hours from every entry, loading and unloading alike, using the hours field
   * that matches the applicability mode. It then rounds the total to whole days.
   */
  public static long detentionDays(TripBookAnnexureDto tripBookAnnexureDto) {

    DetentionApplicability detentionApplicability =
        tripBookAnnexureDto.getDetentionChargeDetails().getDetentionApplicability();
    // An int accumulator. intValue drops each entry's fractional hours before adding, so 10.9 and
    // 20.9 hours sum to 10 + 20 = 30, not 31.8.
    int detentionHours = 0;

    for (DetentionChargeDto detentionChargeDto :
        tripBookAnnexureDto.getDetentionChargeDetails().getDetentionChargeDtos()) {

      // The two checks are independent, but the mode is a single value, so at most one of them
      // adds for each entry. Any other mode adds nothing and the result is 0.
      if (detentionApplicability.equals(DetentionApplicability.BASED_ON_POD_READIN)) {
        detentionHours = detentionHours + detentionChargeDto.getPodDetentionHours().intValue();
      }
      if (detentionApplicability.equals(DetentionApplicability.AS_CAPTURED_THROUGH_PILOT_APP)) {
        detentionHours = detentionHours + detentionChargeDto.getPrimeDetentionHours().intValue();
      }
    }
    // Dividing by 24.0 keeps the fraction so Math.round can round half up. For example, 36 hours
    // gives 1.5 and then 2, 35 hours gives about 1.46 and then 1, and no entries give 0.
    return Math.round(detentionHours / 24.0);
  }

  /**
   * Days between departure and arrival as elapsed time, not calendar days. For example, a 60-hour
   * trip is 216,000,000 ms / 86,400,000 = 2.5, which rounds to 3. Missing static details or
   * timestamps throw to the caller.
   */
  public static long transitDays(TripBookAnnexureDto tripBookAnnexureDto) {

    // Subtracting the departure millis from the arrival timestamp and then reading getMillis gives
    // the span in milliseconds. Dividing by a Double forces floating-point division before
    // rounding.
    return Math.round(
        tripBookAnnexureDto
                .getStaticTripDetails()
                .getArrivalTimestamp()
                .minus(
                    tripBookAnnexureDto
                        .getStaticTripDetails()
                        .getDepartureTimestamp()
                        .getMillis())
                .getMillis()
            / Double.valueOf(millisInADay));
  }

  /**
   * Returns one map per trip, in input order, so entry i always belongs to the i-th trip even when
   * that trip's fields could not be read. Values are HTML-escaped with commons-lang escapeHtml.
   */
  public static List<Map<String, String>> getCustomPodFieldsMapList(
      List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    List<Map<String, String>> customPodFieldsMap = new ArrayList<>();

    // No catch surrounds the loop itself, so a null list throws to the caller; an empty list gives
    // an empty result.
    for (TripBookAnnexureDto tripBookAnnexureDto : tripBookAnnexureDtoList) {

      try {
        // Collectors.toMap throws on a duplicate field name. A null field value is kept as an empty
        // string. A duplicate name, like a missing details object, is caught below and the trip
        // gets an empty map.
        customPodFieldsMap.add(
            tripBookAnnexureDto
                .getCustomPodFieldDetails()
                .getPodCustomFieldDtos()
                .stream()
                .collect(
                    Collectors.toMap(
                        PodCustomFieldDto::getFieldName,
                        p -> StringUtils.defaultString(
                            StringEscapeUtils.escapeHtml(p.getFieldValue())))));
      } catch (Exception e) {
        // Adding an empty map instead of skipping the trip keeps the result the same length as the
        // input list.
        customPodFieldsMap.add(new HashMap<>());
      }
    }
    return customPodFieldsMap;
  }

  /**
   * Client-field counterpart of getCustomPodFieldsMapList, with the same one-map-per-trip ordering
   * and HTML escaping of values.
   */
  public static List<Map<String, String>> getCustomClientFieldsMapList(
      List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    List<Map<String, String>> customClientFieldsMap = new ArrayList<>();

    for (TripBookAnnexureDto tripBookAnnexureDto : tripBookAnnexureDtoList) {

      try {
        // A null field value is kept as an empty string. Duplicate field names and missing details
        // fall to the catch below. That trip then gets an empty map instead of a partial one.
        customClientFieldsMap.add(
            tripBookAnnexureDto
                .getCustomClientFieldDetails()
                .getClientCustomFieldDtos()
                .stream()
                .collect(
                    Collectors.toMap(
                        ClientCustomFieldDto::getFieldName,
                        c -> StringUtils.defaultString(
                            StringEscapeUtils.escapeHtml(c.getFieldValue())))));
      } catch (Exception e) {
        // The empty map keeps later trips at the same positions as in the input list.
        customClientFieldsMap.add(new HashMap<>());
      }
    }
    return customClientFieldsMap;
  }

  /**
   * Prints each LR date as dd/MM/yyyy in the Kolkata zone and joins them with ", " in list order.
   * Two dates give two such strings separated by a comma and a space.
   */
  public static String lrDates(TripBookAnnexureDto tripBookAnnexureDto) {

    DateTimeFormatter formatter =
        DateTimeFormat.forPattern("dd/MM/yyyy")
            .withZone(DateTimeZone.forID("Asia/Kolkata"));

    // Only the instant's millis are used, so whatever zone the stored date carries is replaced by
    // the formatter's zone.
    List<String> lrdates =
        tripBookAnnexureDto
            .getMiscellaneousDetails()
            .getLrDates()
            .stream()
            .map(dt -> formatter.print(dt.getMillis()))
            .collect(Collectors.toList());

    // An empty date list gives an empty string. There is no catch, so missing miscellaneous
    // details or a null list throw to the caller.
    return String.join(", ", lrdates);
  }

  /**
   * Per-trip counterpart of totalLoadingCharges; both parse the loading value and filter
   * third-party charges the same way.
   */
  public static String loadingCharges(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      // The trip-level loading charge string is added to the sum of third-party charges whose
      // activity type is LOADING. An empty or null value string counts as zero. A non-numeric value
      // string, a null charge, or missing details raises an exception, and the result becomes "0".
      return AnnexurePdfUtils.roundNumber(
          new BigDecimal(StringUtils.defaultIfEmpty(
              tripBookAnnexureDto.getLoadingChargeDetails().getValue(), "0"))
              .add(
                  tripBookAnnexureDto
                      .getTPLoadingUnloadingChargeDetails()
                      .getLoadingUnloadingChargeDtos()
                      .stream()
                      .filter(
                          dto -> dto.getActivityType().equals(ClientWarehouseActivityType.LOADING))
                      .map(LoadingUnloadingChargeDto::getCharges)
                      .reduce(BigDecimal.ZERO, BigDecimal::add)));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Mirror of loadingCharges for UNLOADING. For example, an empty value string with third-party
   * unloading charges of 40 and 60 gives 0 + 100 = 100 before roundNumber.
   */
  public static String unloadingCharges(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      return AnnexurePdfUtils.roundNumber(
          new BigDecimal(StringUtils.defaultIfEmpty(
              tripBookAnnexureDto.getUnloadingChargeDetails().getValue(), "0"))
              .add(
                  tripBookAnnexureDto
                      .getTPLoadingUnloadingChargeDetails()
                      .getLoadingUnloadingChargeDtos()
                      .stream()
                      .filter(
                          dto -> dto.getActivityType().equals(ClientWarehouseActivityType.UNLOADING))
                      .map(LoadingUnloadingChargeDto::getCharges)
                      .reduce(BigDecimal.ZERO, BigDecimal::add)));
    } catch (Exception e) {
      // One unreadable part, such as a null activity type or null charges on a single entry,
      // discards the whole sum, not just that entry.
      return "0";
    }
  }

  /**
   * Same sum as unloadingCharges, but formatted by simplifyNumber, with "0.00" as the fallback.
   */
  public static String unloadingChargesDecimal(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          new BigDecimal(StringUtils.defaultIfEmpty(
              tripBookAnnexureDto.getUnloadingChargeDetails().getValue(), "0"))
              .add(
                  tripBookAnnexureDto
                      .getTPLoadingUnloadingChargeDetails()
                      .getLoadingUnloadingChargeDtos()
                      .stream()
                      .filter(
                          dto -> dto.getActivityType().equals(ClientWarehouseActivityType.UNLOADING))
                      .map(LoadingUnloadingChargeDto::getCharges)
                      .reduce(BigDecimal.ZERO, BigDecimal::add)));
    } catch (Exception e) {
      return "0.00";
    }
  }

  /**
   * Sums the applicable detention charges of LOADING entries. The applicability mode is not
   * consulted here, unlike in detentionDays. No LOADING entries give zero. A null charge or null
   * warehouse type makes the stream throw, giving "0".
   */
  public static String loadingDetention(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDto
              .getDetentionChargeDetails()
              .getDetentionChargeDtos()
              .stream()
              .filter(
                  detentionChargeDto ->
                      detentionChargeDto.getCwhType().equals(ClientWarehouseType.LOADING))
              .map(DetentionChargeDto::getDetentionChargesApplicable)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Same LOADING detention sum as loadingDetention, formatted by simplifyNumber with a "0.00"
   * fallback.
   */
  public static String loadingDetentionDecimal(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDto
              .getDetentionChargeDetails()
              .getDetentionChargeDtos()
              .stream()
              .filter(
                  detentionChargeDto ->
                      detentionChargeDto.getCwhType().equals(ClientWarehouseType.LOADING))
              .map(DetentionChargeDto::getDetentionChargesApplicable)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  /**
   * UNLOADING counterpart of loadingDetention. For example, UNLOADING entries of 200 and 150 give
   * 350, and LOADING entries are ignored.
   */
  public static String unloadingDetention(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDto
              .getDetentionChargeDetails()
              .getDetentionChargeDtos()
              .stream()
              .filter(
                  detentionChargeDto ->
                      detentionChargeDto.getCwhType().equals(ClientWarehouseType.UNLOADING))
              .map(DetentionChargeDto::getDetentionChargesApplicable)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Same UNLOADING sum as unloadingDetention, formatted by simplifyNumber with a "0.00" fallback.
   */
  public static String unloadingDetentionDecimal(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDto
              .getDetentionChargeDetails()
              .getDetentionChargeDtos()
              .stream()
              .filter(
                  detentionChargeDto ->
                      detentionChargeDto.getCwhType().equals(ClientWarehouseType.UNLOADING))
              .map(DetentionChargeDto::getDetentionChargesApplicable)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  public static String sumOfFreightAndFuelSurcharge(TripBookAnnexureDto tripBookAnnexureDto) {
    try {
      // An empty or null fuel surcharge string counts as zero, so the sum is just the freight
      // charge.
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDto
              .getBaseFreightDetails()
              .getFreightCharge()
              .add(new BigDecimal(StringUtils.defaultIfEmpty(
                  tripBookAnnexureDto.getFuelSurchargeDetails().getValue(), "0"))));
    } catch (Exception e) {
      // Missing freight details, a null freight charge or a non-numeric surcharge all land here,
      // so a readable freight value is lost too.
      return "0";
    }
  }

  public static String TotalSumOfFreightAndFuelSurcharge(
      List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      // This is the per-trip freight plus fuel surcharge, summed across trips. An empty surcharge
      // counts as zero; a single trip with null freight turns the whole total into "0". An empty
      // list gives the rounded form of zero.
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  tripBookAnnexureDto ->
                      tripBookAnnexureDto
                          .getBaseFreightDetails()
                          .getFreightCharge()
                          .add(
                              new BigDecimal(StringUtils.defaultIfEmpty(
                                  tripBookAnnexureDto.getFuelSurchargeDetails().getValue(), "0"))))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Sums each trip's base freight charge as stored. For example, 1000 and 2500.50 give 3500.50
   * before roundNumber. One trip with missing freight details or a null charge turns the whole
   * total into "0".
   */
  public static String totalFreightCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getBaseFreightDetails)
              .map(FreightDetailDto::getFreightCharge)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Same freight sum as totalFreightCharges, formatted by simplifyNumber with a "0.00" fallback.
   */
  public static String totalFreightChargesDecimal(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getBaseFreightDetails)
              .map(FreightDetailDto::getFreightCharge)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  public static String totalFuelAdjustment(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      // An empty or null surcharge string counts as zero here, as in sumOfFreightAndFuelSurcharge.
      // A non-numeric string still throws and gives "0".
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getFuelSurchargeDetails)
              .map(BasicDetailDto::getValue)
              .map(
                  s -> {
                    // isNotEmpty only rejects null and "", so a whitespace-only string reaches the
                    // BigDecimal constructor, which throws, and the total becomes "0".
                    if (StringUtils.isNotEmpty(s)) {
                      return new BigDecimal(s);
                    }
                    return BigDecimal.ZERO;
                  })
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Sums the trip-level detention value string from each trip's detention details, not the
   * per-entry applicable charges that totalLoadingDetention and totalUnloadingDetention add. The
   * two can differ when that string is not the sum of the entries. Empty strings count as zero.
   */
  public static String totalDetentionCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getDetentionChargeDetails)
              .map(BasicDetailDto::getValue)
              .map(
                  s -> {
                    if (StringUtils.isNotEmpty(s)) {
                      return new BigDecimal(s);
                    }
                    return BigDecimal.ZERO;
                  })
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  public static String totalLoadingCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      // For each trip, the loading value is added to its third-party LOADING charges, and the
      // results are summed. An empty loading value counts as zero.
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  tripBookAnnexureDto ->
                      new BigDecimal(StringUtils.defaultIfEmpty(
                          tripBookAnnexureDto.getLoadingChargeDetails().getValue(), "0"))
                          .add(
                              tripBookAnnexureDto
                                  .getTPLoadingUnloadingChargeDetails()
                                  .getLoadingUnloadingChargeDtos()
                                  .stream()
                                  .filter(
                                      dto ->
                                          dto.getActivityType()
                                              .equals(ClientWarehouseActivityType.LOADING))
                                  .map(LoadingUnloadingChargeDto::getCharges)
                                  .reduce(BigDecimal.ZERO, BigDecimal::add)))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Sums per trip the unloading value plus that trip's third-party UNLOADING charges, as
   * unloadingCharges does. For example, a trip with "100" and a third-party charge of 20, plus a
   * trip with "" and no entries, gives 120 + 0 = 120. Unlike adding per-trip results, one bad trip
   * turns the whole total into "0".
   */
  public static String totalUnloadingCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  tripBookAnnexureDto ->
                      new BigDecimal(StringUtils.defaultIfEmpty(
                          tripBookAnnexureDto.getUnloadingChargeDetails().getValue(), "0"))
                          .add(
                              tripBookAnnexureDto
                                  .getTPLoadingUnloadingChargeDetails()
                                  .getLoadingUnloadingChargeDtos()
                                  .stream()
                                  .filter(
                                      dto ->
                                          dto.getActivityType()
                                              .equals(ClientWarehouseActivityType.UNLOADING))
                                  .map(LoadingUnloadingChargeDto::getCharges)
                                  .reduce(BigDecimal.ZERO, BigDecimal::add)))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }


  /**
   * Same unloading total as totalUnloadingCharges, formatted by simplifyNumber with a "0.00"
   * fallback.
   */
  public static String totalUnloadingChargesDecimal(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  tripBookAnnexureDto ->
                      new BigDecimal(StringUtils.defaultIfEmpty(
                          tripBookAnnexureDto.getUnloadingChargeDetails().getValue(), "0"))
                          .add(
                              tripBookAnnexureDto
                                  .getTPLoadingUnloadingChargeDetails()
                                  .getLoadingUnloadingChargeDtos()
                                  .stream()
                                  .filter(
                                      dto ->
                                          dto.getActivityType()
                                              .equals(ClientWarehouseActivityType.UNLOADING))
                                  .map(LoadingUnloadingChargeDto::getCharges)
                                  .reduce(BigDecimal.ZERO, BigDecimal::add)))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  /**
   * The inner reduce gives each trip's LOADING detention and the outer reduce adds trips together.
   * For example, trip A with LOADING 300 and UNLOADING 200, plus trip B with LOADING 150, gives
   * 450.
   */
  public static String totalLoadingDetention(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  t ->
                      t.getDetentionChargeDetails()
                          .getDetentionChargeDtos()
                          .stream()
                          .filter(
                              detentionChargeDto ->
                                  detentionChargeDto
                                      .getCwhType()
                                      .equals(ClientWarehouseType.LOADING))
                          .map(DetentionChargeDto::getDetentionChargesApplicable)
                          .reduce(BigDecimal.ZERO, BigDecimal::add))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }


  /**
   * Same nested LOADING detention sum as totalLoadingDetention, formatted by simplifyNumber with a
   * "0.00" fallback.
   */
  public static String totalLoadingDetentionDecimal(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  t ->
                      t.getDetentionChargeDetails()
                          .getDetentionChargeDtos()
                          .stream()
                          .filter(
                              detentionChargeDto ->
                                  detentionChargeDto
                                      .getCwhType()
                                      .equals(ClientWarehouseType.LOADING))
                          .map(DetentionChargeDto::getDetentionChargesApplicable)
                          .reduce(BigDecimal.ZERO, BigDecimal::add))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  /**
   * UNLOADING counterpart of totalLoadingDetention. The applicability mode is ignored, and each
   * entry's applicable charge is added as stored.
   */
  public static String totalUnloadingDetention(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  t ->
                      t.getDetentionChargeDetails()
                          .getDetentionChargeDtos()
                          .stream()
                          .filter(
                              detentionChargeDto ->
                                  detentionChargeDto
                                      .getCwhType()
                                      .equals(ClientWarehouseType.UNLOADING))
                          .map(DetentionChargeDto::getDetentionChargesApplicable)
                          .reduce(BigDecimal.ZERO, BigDecimal::add))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Same nested UNLOADING detention sum as totalUnloadingDetention, formatted by simplifyNumber
   * with a "0.00" fallback.
   */
  public static String totalUnloadingDetentionDecimal(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(
                  t ->
                      t.getDetentionChargeDetails()
                          .getDetentionChargeDtos()
                          .stream()
                          .filter(
                              detentionChargeDto ->
                                  detentionChargeDto
                                      .getCwhType()
                                      .equals(ClientWarehouseType.UNLOADING))
                          .map(DetentionChargeDto::getDetentionChargesApplicable)
                          .reduce(BigDecimal.ZERO, BigDecimal::add))
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  /**
   * Sums each trip's pickup/delivery value string. Null or empty strings count as zero, and any
   * non-numeric string or missing details give "0".
   */
  public static String totalPickupDeliveryCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getPickupDeliveryDetails)
              .map(BasicDetailDto::getValue)
              .map(
                  s -> {
                    if (StringUtils.isNotEmpty(s)) {
                      return new BigDecimal(s);
                    }
                    return BigDecimal.ZERO;
                  })
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Green-tax version of the same rule: a null or empty value adds zero, and a single unparseable
   * value makes the whole total "0".
   */
  public static String totalGreenTaxCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getGreenTaxDetails)
              .map(BasicDetailDto::getValue)
              .map(
                  s -> {
                    if (StringUtils.isNotEmpty(s)) {
                      return new BigDecimal(s);
                    }
                    return BigDecimal.ZERO;
                  })
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Incidental-charge version of the same parse rule. An empty list reduces to zero before
   * roundNumber.
   */
  public static String totalIncidentalCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getIncidentalChargeDetails)
              .map(BasicDetailDto::getValue)
              .map(
                  s -> {
                    if (StringUtils.isNotEmpty(s)) {
                      return new BigDecimal(s);
                    }
                    return BigDecimal.ZERO;
                  })
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Sums the trip-level other-charge value strings. totalOtherChargesDecimalAtIndex instead reads
   * the individual other-charge entries.
   */
  public static String totalOtherCharges(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getOtherChargeDetails)
              .map(BasicDetailDto::getValue)
              .map(
                  s -> {
                    if (StringUtils.isNotEmpty(s)) {
                      return new BigDecimal(s);
                    }
                    return BigDecimal.ZERO;
                  })
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Column total: takes the other-charge entry at position index from every trip and sums their
   * charges. For example, trips with charges [10, 20] and [5] at index 1 give 20 + 0 = 20, because
   * the second trip has no entry there.
   */
  public static String totalOtherChargesDecimalAtIndex(
          List<TripBookAnnexureDto> tripBookAnnexureDtoList, int index) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDtoList
          .stream()
          .map(
              t -> {
                List<OtherChargeDto> otherChargeDtos = t.getOtherChargeDetails().getOtherChargeDtos();
                // A negative index passes this size check, but get then throws, so the result is
                // "0.00".
                if(otherChargeDtos.size() > index) {
                  return otherChargeDtos.get(index);
                } else {
                  // A trip too short for the index gets a fresh OtherChargeDto, and the null check
                  // on charges in the next step counts it as zero.
                  return new OtherChargeDto();
                }
              })
              .map(otherChargeDto -> otherChargeDto.getCharges() == null ? BigDecimal.ZERO : otherChargeDto.getCharges())
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }

  /**
   * Sums each trip's totalCharges from the static trip details as stored. It is not rebuilt from
   * the component totals above, so it can differ from their sum.
   */
  public static String totalInvoiceAmount(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.roundNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getStaticTripDetails)
              .map(TripBookLiteDto::getTotalCharges)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0";
    }
  }

  /**
   * Same invoice sum as totalInvoiceAmount, formatted by simplifyNumber, with "0.00" when any trip
   * lacks details or totalCharges.
   */
  public static String totalInvoiceAmountDecimal(List<TripBookAnnexureDto> tripBookAnnexureDtoList) {
    try {
      return AnnexurePdfUtils.simplifyNumber(
          tripBookAnnexureDtoList
              .stream()
              .map(TripBookAnnexureDto::getStaticTripDetails)
              .map(TripBookLiteDto::getTotalCharges)
              .reduce(BigDecimal.ZERO, BigDecimal::add));
    } catch (Exception e) {
      return "0.00";
    }
  }
}
