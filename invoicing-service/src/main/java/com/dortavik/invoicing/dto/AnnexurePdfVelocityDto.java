/*
 * Groups one Invoice with the list of trip book details that goes with it, set in that order by
 * the all-arguments constructor and read back through the generated getters.
 */
package com.dortavik.invoicing.dto;

import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.prime.billing.dto.tripbook.TripBookDetailDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class AnnexurePdfVelocityDto {
	
	Invoice invoice;
	List<TripBookDetailDto> tripBookDetailDtoList;
	
	
}
