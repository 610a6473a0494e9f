/*
 * Bundles a trip's split requests with from and to bounds; Lombok generates accessors and
 * toString.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@Setter
public class SplitInvoiceDTO {
    private String tripId;
    private List<SplitRequestDTO> requestDTOList;
    private Long from;
    private Long to;
}
