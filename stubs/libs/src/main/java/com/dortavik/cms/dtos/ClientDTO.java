// Stand-in for the client-management library's ClientDTO: a client as the CMS service returns it (JSON).
package com.dortavik.cms.dtos;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.enums.ContactType;
import com.dortavik.cms.enums.GSTStatus;

import java.math.BigDecimal;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ClientDTO {

  private String code;
  private String name;
  private String legalEntityName;
  private String industryType;
  private List<ClientSpocDTO> contacts;
  private List<ClientAddressDTO> addresses;

  @Getter
  @Setter
  @ToString
  public static class ClientAddressDTO {
    private String addressLine1;
    private String addressLine2;
    private String landmark;
    private String city;
    private String pincode;
    private String state;
    private String gstin;
    private String pan;
    private String billingLegalEntityName;
    private GSTStatus gstApplicable;
    private BigDecimal gstPercentage;
    private Boolean primary;
  }

  @Getter
  @Setter
  @ToString
  public static class ClientSpocDTO {
    private String email;
    private Integer level;
    private ServiceType serviceType;
    private ContactType type;
  }
}
