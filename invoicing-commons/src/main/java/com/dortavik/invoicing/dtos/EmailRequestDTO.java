/*
 * Lists invoice numbers to email, with all recipient addresses held in one String.
 */
package com.dortavik.invoicing.dtos;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@Builder
@NoArgsConstructor
public class EmailRequestDTO {

    private List<String> invoiceNumbers;
    private String emailAddresses;
    /**
     * This flag is primitive, so it defaults to false; Lombok's getter is isClientIncluded.
     */
    private boolean clientIncluded;
}
