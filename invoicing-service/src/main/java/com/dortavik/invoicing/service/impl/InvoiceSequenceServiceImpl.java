/*
 * Builds invoice and note numbers. Each public method asks the DAO for a sequence value keyed by
 * issuer, business, document type, state code and financial year, and the overloads also key by
 * client type. A null result is rejected with InvoicingException. The same key codes are then
 * joined into a prefix, and the prefix and sequence go to the shared padding helper. All four
 * lookups run in serializable transactions, which isolates concurrent requests while the sequence
 * is fetched.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.constants.BusinessCode;
import com.dortavik.invoicing.constants.Constants;
import com.dortavik.invoicing.constants.FinancialYear;
import com.dortavik.invoicing.constants.InvoiceIssuer;
import com.dortavik.invoicing.dao.InvoiceSequenceDao;
import com.dortavik.invoicing.enums.InvoiceType;
import com.dortavik.invoicing.enums.NoteType;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.InvoiceSequenceService;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class InvoiceSequenceServiceImpl implements InvoiceSequenceService {

  private static final Logger log = LoggerFactory.getLogger(InvoiceSequenceServiceImpl.class);

  @Autowired
  private InvoiceSequenceDao invoiceSequenceDao;

  /**
   * Serializable isolation makes overlapping transactions behave as if run one after another, so
   * concurrent calls for the same key are isolated from each other.
   */
  @Transactional(isolation = Isolation.SERIALIZABLE)
  @Override
  public String getInvoiceNumber(final InvoiceIssuer invoiceIssuer, final BusinessCode businessCode,
    final InvoiceType invoiceType, final String stateCode, final FinancialYear financialYear) {
    final Long sequence =
      this.invoiceSequenceDao.getSequence(invoiceIssuer.getCode(), businessCode.getCode(),
        invoiceType.getCode(), stateCode, financialYear.getYear());

    // A null sequence means the DAO produced no value, so no number is built from it. All four
    // methods throw with the same message, including the note methods.
    if (sequence == null) {
      throw new InvoicingException("Unable to generate sequence for this invoice.");
    }

    // The prefix concatenates the key codes in the same order as the DAO arguments, so the key
    // that selected the sequence reads at the start of the number.
    final String invoicePrefix =
      invoiceIssuer.getCode() + businessCode.getCode() + invoiceType.getCode() + stateCode
        + financialYear.getYear();

    return this.generateInvoiceNumber(invoicePrefix, sequence);
  }

  @Transactional(isolation = Isolation.SERIALIZABLE)
  @Override
  public String getInvoiceNumber(final InvoiceIssuer invoiceIssuer, final BusinessCode businessCode,
    final InvoiceType invoiceType, final String stateCode, final FinancialYear financialYear,
    final String clientType) {
    final Long sequence =
      this.invoiceSequenceDao.getSequence(invoiceIssuer.getCode(), businessCode.getCode(),
        invoiceType.getCode(), stateCode, financialYear.getYear(), clientType);

    if (sequence == null) {
      throw new InvoicingException("Unable to generate sequence for this invoice.");
    }

    // Client type is appended last, after the year, matching its position as the final DAO
    // argument.
    final String invoicePrefix =
      invoiceIssuer.getCode() + businessCode.getCode() + invoiceType.getCode() + stateCode
        + financialYear.getYear() + clientType;

    return this.generateInvoiceNumber(invoicePrefix, sequence);
  }

  @Transactional(isolation = Isolation.SERIALIZABLE)
  @Override
  public String getNoteNumber(final InvoiceIssuer invoiceIssuer, final BusinessCode businessCode,
    final NoteType noteType, final String stateCode, final FinancialYear financialYear) {
    // Notes put the note type code where invoices put the invoice type code, both in the DAO key
    // and in the prefix.
    final Long sequence =
      this.invoiceSequenceDao.getSequence(invoiceIssuer.getCode(), businessCode.getCode(),
        noteType.getCode(), stateCode, financialYear.getYear());

    if (sequence == null) {
      throw new InvoicingException("Unable to generate sequence for this invoice.");
    }

    final String invoicePrefix =
      invoiceIssuer.getCode() + businessCode.getCode() + noteType.getCode() + stateCode
        + financialYear.getYear();

    return this.generateInvoiceNumber(invoicePrefix, sequence);
  }

  @Transactional(isolation = Isolation.SERIALIZABLE)
  @Override
  public String getNoteNumber(final InvoiceIssuer invoiceIssuer, final BusinessCode businessCode,
    final NoteType noteType, final String stateCode, final FinancialYear financialYear,
    final String clientType) {
    final Long sequence =
      this.invoiceSequenceDao.getSequence(invoiceIssuer.getCode(), businessCode.getCode(),
        noteType.getCode(), stateCode, financialYear.getYear(), clientType);

    if (sequence == null) {
      throw new InvoicingException("Unable to generate sequence for this invoice.");
    }

    final String invoicePrefix =
      invoiceIssuer.getCode() + businessCode.getCode() + noteType.getCode() + stateCode
        + financialYear.getYear() + clientType;

    return this.generateInvoiceNumber(invoicePrefix, sequence);
  }

  // Zero-pads between prefix and sequence so the number is 16 characters long.
  private String generateInvoiceNumber(final String invoicePrefix, final Long sequence) {
    final int lengthPrefix = invoicePrefix.length();
    // This is the number of decimal digits in the sequence; for example, 42 gives 2.
    final int lengthOfSequence = String.valueOf(sequence).length();
    // With a 10-character prefix and sequence 42, the zero count is the length constant minus 12.
    // If the prefix and digits already reach or exceed the constant, the count is zero or
    // negative. StringUtils.repeat then returns an empty string, and the result is simply prefix
    // plus sequence, which can be longer than the constant.
    final String invoiceNumber =
      invoicePrefix + StringUtils.repeat("0", Constants.INVOICE_NUMBER_LENGTH - lengthPrefix - lengthOfSequence)
        + String.valueOf(sequence);
    // Each generated number is logged at info level before it is returned.
    log.info("Invoice number Generated: " + invoiceNumber);
    return invoiceNumber;
  }
}
