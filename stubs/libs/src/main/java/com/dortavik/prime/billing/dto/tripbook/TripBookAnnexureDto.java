// Stand-in for the prime-billing library's TripBookAnnexureDto: one trip's annexure data as prime-billing returns it (JSON);
// the detail groups with lists are nested here.
package com.dortavik.prime.billing.dto.tripbook;

import com.dortavik.prime.billing.enums.DetentionApplicability;

import java.util.List;

import org.joda.time.DateTime;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class TripBookAnnexureDto {

  private TripBookLiteDto staticTripDetails;
  private FreightDetailDto baseFreightDetails;
  private BasicDetailDto fuelSurchargeDetails;
  private BasicDetailDto greenTaxDetails;
  private BasicDetailDto incidentalChargeDetails;
  private BasicDetailDto pickupDeliveryDetails;
  private BasicDetailDto loadingChargeDetails;
  private BasicDetailDto unloadingChargeDetails;
  private DetentionChargeDetails detentionChargeDetails;
  private OtherChargeDetails otherChargeDetails;
  private LoadingUnloadingChargeDetails tPLoadingUnloadingChargeDetails;
  private CustomPodFieldDetails customPodFieldDetails;
  private CustomClientFieldDetails customClientFieldDetails;
  private MiscellaneousDetails miscellaneousDetails;

  @Getter
  @Setter
  @ToString(callSuper = true)
  public static class DetentionChargeDetails extends BasicDetailDto {
    private DetentionApplicability detentionApplicability;
    private List<DetentionChargeDto> detentionChargeDtos;
  }

  @Getter
  @Setter
  @ToString(callSuper = true)
  public static class OtherChargeDetails extends BasicDetailDto {
    private List<OtherChargeDto> otherChargeDtos;
  }

  @Getter
  @Setter
  @ToString(callSuper = true)
  public static class LoadingUnloadingChargeDetails extends BasicDetailDto {
    private List<LoadingUnloadingChargeDto> loadingUnloadingChargeDtos;
  }

  @Getter
  @Setter
  @ToString
  public static class CustomPodFieldDetails {
    private List<PodCustomFieldDto> podCustomFieldDtos;
  }

  @Getter
  @Setter
  @ToString
  public static class CustomClientFieldDetails {
    private List<ClientCustomFieldDto> clientCustomFieldDtos;
  }

  @Getter
  @Setter
  @ToString
  public static class MiscellaneousDetails {
    private List<DateTime> lrDates;
  }
}
