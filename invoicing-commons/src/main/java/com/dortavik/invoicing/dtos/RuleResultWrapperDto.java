/*
 * Pairs billing and mailing address rule results; Lombok @Data generates accessors and equality.
 */
package com.dortavik.invoicing.dtos;

import lombok.Data;

@Data
public class RuleResultWrapperDto {
    private String id;
    private RuleResultDto billingAddressResult;
    private boolean mailingAddressEnabled;
    private RuleResultDto mailingAddressResult;
}
