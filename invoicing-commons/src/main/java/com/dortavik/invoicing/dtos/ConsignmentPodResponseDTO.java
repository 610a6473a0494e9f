/*
 * Holds a consignment's POD lookup result, built through Lombok's builder or either generated
 * constructor.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ConsignmentPodResponseDTO {

  private String cnBookId;

  private String cnote;

  private String podUrl;

  private String podKey;
}
