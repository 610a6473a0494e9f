/*
 * Persists one note in the note table, tied to exactly one invoice through a non-nullable, eagerly
 * fetched join column, so loading a note also loads its invoice. Its component mappings and
 * dispatch details are owned from the child side. They are saved and removed along with the note.
 */
package com.dortavik.invoicing.entity.mysql;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator;
import com.dortavik.invoicing.enums.NoteType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Lombok's builder covers only fields declared here, not inherited BaseServiceSegregator fields,
 * and it starts noteComponentMappings as an empty list rather than null.
 */
@Entity
@Table(name = "note")
@Getter
@Setter
@NoArgsConstructor
@Builder
@AllArgsConstructor
public class Note extends BaseServiceSegregator {

    @Column(name = "note_number", nullable = false, length = 16)
    private String noteNumber;

    /**
     * Stored as the constant's name in up to 32 characters, so renaming a NoteType constant leaves
     * older rows matching no constant.
     */
    @Column(name = "type", nullable = false, length = 32)
    @Enumerated(EnumType.STRING)
    private NoteType type;

    @Column(name = "client_code", nullable = false, length = 32)
    private String clientCode;

    /**
     * status and internalStatus are stored independently as InvoiceStatus names; nothing in this
     * class keeps them in step.
     */
    @Column(name = "status", nullable = false, length = 64)
    @Enumerated(EnumType.STRING)
    private InvoiceStatus status;

    @Column(name = "internal_status", nullable = false, length = 64)
    @Enumerated(EnumType.STRING)
    private InvoiceStatus internalStatus;

    @Column(name = "base_amount", nullable = false)
    private BigDecimal baseAmount;

    /**
     * The four tax columns are nullable while the base and total amounts are not, so code reading
     * taxes must handle null.
     */
    @Column(name = "igst", nullable = true)
    private BigDecimal igst;

    @Column(name = "sgst", nullable = true)
    private BigDecimal sgst;

    @Column(name = "cgst", nullable = true)
    private BigDecimal cgst;

    @Column(name = "ugst", nullable = true)
    private BigDecimal ugst;

    @Column(name = "total_amount", nullable = false)
    private BigDecimal totalAmount;

    @Column(name = "remarks", nullable = true)
    private String remarks;

    @Column(name = "dortavik_gstin", nullable = false, length = 16)
    private String dortavikGstin;

    @Column(name = "dortavik_address", nullable = false)
    private String dortavikAddress;

    @Column(name = "client_gstin", nullable = false, length = 16)
    private String clientGstin;

    @Column(name = "client_address", nullable = false)
    private String clientAddress;

    @Column(name = "client_pan", nullable = false)
    private String clientPan;

    @Column(name = "place_of_supply", nullable = true, length = 8)
    private String placeOfSupply;

    @Column(name = "url", nullable = true, length = 128)
    private String url;

    /**
     * Saving a note also saves its invoice; deleting a note leaves the invoice, which other notes may share.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH}, fetch = FetchType.EAGER)
    @JoinColumn(name = "invoice_id", nullable = false)
    private Invoice invoice;

    /**
     * NoteComponentMapping rows hold the foreign key, and removing an entry from this list deletes
     * that row. JSON output skips the list, so serializing a note leaves the lazy collection
     * unloaded.
     */
    @OneToMany(fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL, mappedBy = "note")
    @JsonIgnore
    @Builder.Default
    private List<NoteComponentMapping> noteComponentMappings = new ArrayList<>(0);

    /**
     * Owned from the DispatchDetails side; setting this to null or deleting the note removes the
     * dispatch row.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY, orphanRemoval = true, mappedBy = "note")
    @JsonIgnore
    private DispatchDetails dispatchDetails;
}
