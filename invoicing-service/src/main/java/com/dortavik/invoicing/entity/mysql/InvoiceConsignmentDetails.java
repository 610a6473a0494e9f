/*
 * JPA entity for one row of invoice_consignment_details, joined by its shared id to the parent
 * InvoiceComponent row, holding a book id, base and outstanding amounts and a status. Lombok
 * generates the accessors, both constructors and a builder.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.enums.ComponentStatus;

import java.math.BigDecimal;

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

@Entity
@Table(name = "invoice_consignment_details")
@PrimaryKeyJoinColumn(name = "id")
@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class InvoiceConsignmentDetails extends InvoiceComponent {

    @Column(name = "cn_book_id", nullable = false)
    private String cnBookId;

    @Column(name = "base_amount", nullable = false)
    private BigDecimal baseAmount;

    @Column(name = "outstanding_amount", nullable = false)
    private BigDecimal outstandingAmount;

    /**
     * Stored as the enum constant's name, so renaming a ComponentStatus constant makes existing
     * rows unreadable.
     */
    @Column(name = "status", nullable = false)
    @Enumerated(EnumType.STRING)
    private ComponentStatus status;

    /**
     * Narrow view exposing only the book id getter.
     */
    public interface ProjectCnBookId {
        String getCnBookId();
    }
}
