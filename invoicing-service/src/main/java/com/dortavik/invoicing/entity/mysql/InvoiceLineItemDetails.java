/*
 * JPA entity for invoice_line_item_details, joined by id to its parent InvoiceComponent row,
 * holding a line item id, description, amounts, status and attachment URLs. The URLs are kept in
 * the database as one comma-joined string, and the custom accessors convert between that string
 * and a list.
 */
package com.dortavik.invoicing.entity.mysql;

import com.google.common.collect.Lists;
import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "invoice_line_item_details")
@PrimaryKeyJoinColumn(name = "id")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InvoiceLineItemDetails extends InvoiceComponent {

    @Column(name = "line_item_id", nullable = false)
    private String lineItemId;

    @Column(name = "description", nullable = false)
    private String description;

    @Column(name = "base_amount", nullable = false)
    private BigDecimal baseAmount;

    @Column(name = "outstanding_amount", nullable = false)
    private BigDecimal outstandingAmount;

    @Column(name = "status", nullable = false)
    @Enumerated(EnumType.STRING)
    private ComponentStatus status;

    // Comma-separated list of attachment URLs
    @Column(name = "attachments", nullable = false)
    private String attachments;

    /**
     * Only a non-empty list replaces the stored value, so null or an empty list leaves the
     * previous attachments in place and cannot clear them; for example, ["a","b"] is stored as
     * "a,b".
     */
    public void setAttachments(List<String> attachmentUrls) {
        if (CollectionUtils.isNotEmpty(attachmentUrls)) {
            this.attachments = String.join(",", attachmentUrls);
        }
    }

    /**
     * Splits the stored text on commas, so "a,b" returns [a, b]. A URL that itself contains a
     * comma comes back as separate pieces. Null or blank text yields a fresh empty list; otherwise
     * the result is the fixed-size Arrays.asList view, so callers cannot add to it.
     */
    public List<String> getAttachments() {
        List<String> attachmentsList = Lists.newArrayList();
        if (StringUtils.isNotBlank(attachments)) {
            attachmentsList = Arrays.asList(attachments.split(","));
        }
        return attachmentsList;
    }

    /**
     * Narrow view exposing only the line item id getter.
     */
    public interface ProjectLineItemId {
        String getLineItemId();
    }
}
