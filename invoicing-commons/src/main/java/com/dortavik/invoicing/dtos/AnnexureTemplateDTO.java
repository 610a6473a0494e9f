package com.dortavik.invoicing.dtos;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class AnnexureTemplateDTO {
    /**
     * Lombok names this primitive's getter isCustom() and setter setCustom(), and an unset
     * value defaults to false.
     */
    boolean isCustom;
    String  annexureTemplateId;
    String  annexureTemplateName;
}
