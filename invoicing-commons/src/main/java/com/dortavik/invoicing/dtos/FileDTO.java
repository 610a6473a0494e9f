package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A file to download: its bytes, name and content type.
 */
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
public class FileDTO {

  /**
   * There is no builder here, so build with the three-argument constructor in field order.
   */
  private byte[] content;
  private String fileName;
  private String contentType;
}
