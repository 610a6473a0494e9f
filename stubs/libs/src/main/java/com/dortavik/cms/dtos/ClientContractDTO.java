// Stand-in for the client-management library's ClientContractDTO: a client's contract (JSON).
package com.dortavik.cms.dtos;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class ClientContractDTO {

  private ClientDTO clientDTO;
  private Integer creditPeriod;
}
