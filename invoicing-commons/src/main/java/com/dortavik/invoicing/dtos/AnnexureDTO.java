/*
 * Holds an annexure's client code, service type, template name and body as strings, with
 * Lombok-made builder and accessors.
 */
package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Getter
@Setter
public class AnnexureDTO {
    String clientCode;
    String serviceType;
    String annexureTemplateName;
    /**
     * Kept as raw text; nothing here parses or checks the JSON.
     */
    String annexureJson;
}
