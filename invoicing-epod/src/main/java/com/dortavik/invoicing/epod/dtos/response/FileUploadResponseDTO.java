/*
 * Upload result holding a private and a public URL; @Data adds accessors, equals and hashCode.
 */
package com.dortavik.invoicing.epod.dtos.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileUploadResponseDTO {

  private String privateURL;

  private String publicURL;

}
