/*
 * Payload for an out-for-delivery event: the receiver's details, the metadata entries to record,
 * and the ids of the components it applies to.
 */
package com.dortavik.invoicing.epod.dtos;

import com.dortavik.invoicing.dtos.ReceiverDetailDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class OutForDeliveryEventDTO {

  private ReceiverDetailDTO receiverDetailDTO;

  private List<MetadataDTO> metadata;

  private List<String> componentIds;

}
