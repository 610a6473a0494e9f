/*
 * Pairs a client code and ServiceType with an ElectronicPODApplicability value. Lombok generates
 * the builder, both constructors, accessors and toString, and any field left unset stays null.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.invoicing.enums.ElectronicPODApplicability;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ClientSettingUpdateDTO {

  private String clientCode;
  private ServiceType serviceType;
  private ElectronicPODApplicability electronicPODApplicability;

}
