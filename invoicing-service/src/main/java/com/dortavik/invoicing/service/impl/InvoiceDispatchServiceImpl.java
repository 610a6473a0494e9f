/*
 * Turns a DispatchDetailsDTO into a saved DispatchDetails record linked to either an invoice or a
 * note. The DTO's epoch-millisecond date becomes a Date and its courier name string becomes a
 * CourierName constant. Both builders then save through the same repository call.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.entity.mysql.DispatchDetails;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.enums.CourierName;
import com.dortavik.invoicing.repository.mysql.DispatchDetailsRepository;
import com.dortavik.invoicing.service.InvoiceDispatchService;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
public class InvoiceDispatchServiceImpl implements InvoiceDispatchService {

  @Autowired
  private DispatchDetailsRepository dispatchDetailsRepository;

  @Override
  public DispatchDetails save(DispatchDetails dispatchDetails) {
    return dispatchDetailsRepository.save(dispatchDetails);
  }

  /**
   * Builds a new record on every call rather than looking up an existing one for the invoice.
   */
  @Transactional
  @Override
  public DispatchDetails saveForInvoice(Invoice invoice,
      DispatchDetailsDTO dispatchDetailsDTO) {
    DispatchDetails dispatchDetails = new DispatchDetails();
    dispatchDetails.setInvoice(invoice);
    dispatchDetails.setDispatchDate(new Date(dispatchDetailsDTO.getDispatchDate()));
    // CourierName.valueOf needs the exact constant name, case included; any other text throws
    // IllegalArgumentException, and null throws NullPointerException.
    dispatchDetails.setCourierName(CourierName.valueOf(dispatchDetailsDTO.getCourierName()));
    dispatchDetails.setCourierAwnNumber(dispatchDetailsDTO.getCourierAwnNumber());
    return save(dispatchDetails);
  }

  @Transactional
  @Override
  public DispatchDetails saveForNote(Note note,
      DispatchDetailsDTO dispatchDetailsDTO) {
    DispatchDetails dispatchDetails = new DispatchDetails();
    // Mirrors saveForInvoice, but links the record to a note and leaves the invoice side unset.
    dispatchDetails.setNote(note);
    dispatchDetails.setDispatchDate(new Date(dispatchDetailsDTO.getDispatchDate()));
    dispatchDetails.setCourierName(CourierName.valueOf(dispatchDetailsDTO.getCourierName()));
    dispatchDetails.setCourierAwnNumber(dispatchDetailsDTO.getCourierAwnNumber());
    return save(dispatchDetails);
  }
}
