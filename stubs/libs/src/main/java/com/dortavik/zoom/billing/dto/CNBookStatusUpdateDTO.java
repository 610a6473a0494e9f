// Stand-in for the zoom-billing library's CNBookStatusUpdateDTO: request body that sets the status of consignment books.
package com.dortavik.zoom.billing.dto;

import com.dortavik.zoom.billing.enums.CnBookStatus;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class CNBookStatusUpdateDTO {

  private List<String> cnBookIds;
  private CnBookStatus status;
}
