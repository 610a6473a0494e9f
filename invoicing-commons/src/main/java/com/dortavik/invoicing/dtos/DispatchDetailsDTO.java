/*
 * Carries a Long dispatch date plus the courier's name and number, with Lombok getters, setters,
 * builder and toString.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class DispatchDetailsDTO {

    private Long dispatchDate;

    private String courierName;

    private String courierAwnNumber;
}
