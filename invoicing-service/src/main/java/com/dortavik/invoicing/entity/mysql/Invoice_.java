/*
 * Static JPA metamodel for Invoice, where each field is a typed handle to one persistent
 * attribute. Criteria queries can use these handles instead of string property names. Attributes
 * shared through BaseServiceSegregator come from its metamodel superclass.
 */
package com.dortavik.invoicing.entity.mysql;

import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.entity.mysql.base.BaseServiceSegregator_;
import com.dortavik.invoicing.enums.InvoiceType;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The provider fills each static field by matching its name to an Invoice attribute, so these
 * names and types must follow the entity's fields.
 */
@StaticMetamodel(Invoice.class)
public abstract class Invoice_ extends BaseServiceSegregator_ {

    public static volatile SingularAttribute<Invoice, BigDecimal> sgst;
    public static volatile SingularAttribute<Invoice, String> annexureCode;
    /**
     * This is a ListAttribute, not a SingularAttribute, so queries reach individual notes through
     * a join on the collection rather than a plain path.
     */
    public static volatile ListAttribute<Invoice, Note> notes;
    public static volatile SingularAttribute<Invoice, BigDecimal> ugst;
    public static volatile SingularAttribute<Invoice, String> dortavikHsc;
    public static volatile SingularAttribute<Invoice, String> annexureUrl;
    public static volatile SingularAttribute<Invoice, String> clientAddress;
    public static volatile SingularAttribute<Invoice, BigDecimal> igst;
    public static volatile SingularAttribute<Invoice, String> zippedUrl;
    /**
     * billedFrom and billedTo are java.util.Date attributes, so range predicates compare them as
     * Date values.
     */
    public static volatile SingularAttribute<Invoice, Date> billedTo;
    public static volatile SingularAttribute<Invoice, String> clientPan;
    public static volatile SingularAttribute<Invoice, String> invoiceNumber;
    public static volatile SingularAttribute<Invoice, InvoiceType> invoiceType;
    /**
     * Entity-valued singular attributes such as this one and invoiceTemplate can be joined or
     * navigated to reach the associated row's own attributes.
     */
    public static volatile SingularAttribute<Invoice, DispatchDetails> dispatchDetails;
    public static volatile SingularAttribute<Invoice, String> placeOfSupply;
    public static volatile SingularAttribute<Invoice, BigDecimal> cgst;
    public static volatile SingularAttribute<Invoice, BigDecimal> baseAmount;
    public static volatile SingularAttribute<Invoice, String> url;
    /**
     * internalStatus and status share the InvoiceStatus type but are separate attributes, so a
     * predicate must pick the one it means.
     */
    public static volatile SingularAttribute<Invoice, InvoiceStatus> internalStatus;
    public static volatile SingularAttribute<Invoice, BigDecimal> totalAmount;
    public static volatile SingularAttribute<Invoice, String> clientGstin;
    public static volatile SingularAttribute<Invoice, String> clientCode;
    public static volatile SingularAttribute<Invoice, String> dortavikAddress;
    public static volatile SingularAttribute<Invoice, String> annexurePdfUrl;
    public static volatile SingularAttribute<Invoice, InvoiceTemplate> invoiceTemplate;
    public static volatile SingularAttribute<Invoice, Date> billedFrom;
    public static volatile SingularAttribute<Invoice, String> clientEntityName;
    public static volatile SingularAttribute<Invoice, String> dortavikGstin;
    public static volatile SingularAttribute<Invoice, String> remarks;
    public static volatile SingularAttribute<Invoice, InvoiceStatus> status;
}
