/*
 * Holds a client's excluded VAS for one service type between effective and expiry dates; its
 * constraints apply only when a Bean Validation validator checks it.
 */
package com.dortavik.invoicing.dtos;

import com.dortavik.cms.constants.ServiceType;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.NotEmpty;

@Getter
@Setter
@ToString
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode
public class VasExclusionDTO {

    /**
     * id has no constraint and, like every field, takes part in the generated equals and hashCode.
     */
    private Long id;

    @NotNull(message = "serviceType cannot be null")
    private ServiceType serviceType;

    @NotNull(message = "clientCode cannot be null")
    private String clientCode;

    /**
     * excludedVas must be non-null and hold at least one element to pass validation.
     */
    @NotNull(message = ("vas cannot be null"))
    @NotEmpty(message = "vas list cannot be empty")
    private List<String> excludedVas;

    @NotNull(message = "effectiveDate cannot be null")
    private Long effectiveDate;
    @NotNull(message = "expiryDate cannot be null")
    private Long expiryDate;
    private Boolean isActive;
}
