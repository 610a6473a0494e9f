/*
 * Bundles receiver contact details, form metadata entries and a list of string component ids into
 * one out-for-delivery payload with Lombok accessors.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@AllArgsConstructor
@Getter
@Setter
@NoArgsConstructor
@ToString
public class OutForDeliveryEventDTO {

  private ReceiverDetailDTO receiverDetailDTO;

  private List<MetadataDTO> metadata;

  private List<String> componentIds;
}
