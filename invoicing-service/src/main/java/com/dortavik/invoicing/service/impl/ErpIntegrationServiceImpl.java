/*
 * Sends invoices and notes to an ERP system as Kafka events. Each push first builds an ERP DTO
 * from several sources. These are the entity itself, the client's latest active contract and ERP
 * location code from the CMS client, and the entity's approval-ledger timestamps. The DTO then
 * becomes an XML DTO built with a fixed batch size and the configured revenue interface URL, which
 * is sent on the ERP info-update topic. The bulk methods push entities one at a time and collect
 * per-entity error messages instead of stopping at the first failure.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.dtos.ClientContractDTO;
import com.dortavik.erp.integration.dto.InvoiceErpDto;
import com.dortavik.erp.integration.dto.NoteErpDto;
import com.dortavik.erp.integration.dto.XMLDto;
import com.dortavik.erp.integration.kafka.ErpProducerClient;
import com.dortavik.erp.integration.utils.EventPayload;
import com.dortavik.erp.integration.utils.EventProducer;
import com.dortavik.erp.integration.utils.EventTopic;
import com.dortavik.finance.constants.EntityType;
import com.dortavik.finance.dto.EntityActionLedgerDTO;
import com.dortavik.finance.exceptions.FinanceException;
import com.dortavik.finance.response.Response;
import com.dortavik.finance.service.entityApproval.EntityApprovalService;
import com.dortavik.invoicing.client.CMSClient;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.ErpIntegrationService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ErpIntegrationServiceImpl implements ErpIntegrationService {

  /**
   * Passed with the revenue interface URL to every toXML call, for invoices and notes alike.
   */
  private static final Long DEFAULT_BATCH_SIZE = 100L;

  @Autowired
  private CMSClient cmsClient;
  @Autowired
  private EntityApprovalService entityApprovalService;

  /**
   * Supplied to the producer in two argument positions on each send.
   */
  @Value("${erp.event.topic.auth.key}")
  private String erpKafkaEventKey;
  @Value("${erp.revenue.interface.url}")
  private String erpRevenueInterfaceUrl;
  @Value("${erp.business.identifier}")
  private String erpBusinessUnitIdentifier;


  @Override
  public Map<String, String> bulkPushInvoice(List<Invoice> invoices) {
    // Keyed by invoice number, holding the exception message; two failing invoices with the same
    // number keep only the later message.
    Map<String, String> failedInvoices =  new HashMap<>();

    invoices.forEach(
        invoice -> {
          try {
            // A null invoice returns without an exception, so it never appears in the failure map.
            pushInvoiceToErp(invoice);
          } catch (Exception e) {
            log.error("Could not send invoice event to ERP. Error- {}", e);
            failedInvoices.put(invoice.getInvoiceNumber(), e.getMessage());
          }
        }
    );

    return failedInvoices;
  }

  @Override
  public Map<String, String> bulkPushNote(List<Note> notes) {
    // Keyed by note number with the exception message, in the same way as bulkPushInvoice.
    Map<String, String> failedNotes =  new HashMap<>();

    notes.forEach(
        note -> {
          try {
            pushNoteToErp(note);
          } catch (Exception e) {
            log.error("Could not send note event to ERP. Error- {}", e);
            failedNotes.put(note.getNoteNumber(), e.getMessage());
          }
        }
    );

    return failedNotes;
  }


  @Override
  public void pushInvoiceToErp(Invoice invoice) {
    if (invoice == null) {
      log.info("Invoice entity is null");
      return;
    }
    log.info("Sending invoice to ERP");
    // Conversion makes the ledger and CMS calls first, so a missing contract or a failed lookup
    // throws before anything is sent.
    InvoiceErpDto erpDto = convertInvoice(invoice);
    XMLDto xmlDto = erpDto.toXML(DEFAULT_BATCH_SIZE, erpRevenueInterfaceUrl);
    // Kafka send errors are rethrown by pushDtoToKafka, so they fail this push like conversion
    // failures do.
    pushDtoToKafka(xmlDto);
    log.info("Invoice sent to ERP");

  }

  private InvoiceErpDto convertInvoice(Invoice invoice) {
    // Returns all ledger entries for the invoice number under the INVOICE entity type; the loop in
    // the overload reads their target states.
    List<EntityActionLedgerDTO> ledgers = entityApprovalService
        .getEntityLedger(invoice.getInvoiceNumber(), EntityType.INVOICE.name());
    return convertInvoice(invoice, ledgers);
  }

  private InvoiceErpDto convertInvoice(Invoice invoice,
      List<EntityActionLedgerDTO> actionLedgers) {
    log.info("Converting invoice with number {}", invoice.getInvoiceNumber());

    InvoiceErpDto erpDto = new InvoiceErpDto();
    ClientContractDTO contractDTO = this.getClientLatestActiveContract(invoice.getClientCode(),
        invoice.getServiceType());
    if (contractDTO == null) {
      // A null CMS response or a null contract in it both end here, so every ERP push needs an
      // active contract for the client and service type.
      throw new FinanceException("No Active Contract Exists");
    }

    erpDto.setBusinessUnitIdentifier(erpBusinessUnitIdentifier);
    erpDto.setInvoiceNumber(invoice.getInvoiceNumber());
    erpDto.setClientCode(invoice.getClientCode());
    erpDto.setCreditPeriod(contractDTO.getCreditPeriod());
    // Base and total amounts have no null fallback and are rounded half-up to two places: 118.005
    // becomes 118.01 and 118.004 becomes 118.00.
    erpDto.setPreTaxAmount(invoice.getBaseAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
    // IGST, CGST, SGST or UGST may be null; default to zero in that case
    erpDto.setIgstAmount(
        invoice.getIgst() != null ? invoice.getIgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    erpDto.setCgstAmount(
        invoice.getCgst() != null ? invoice.getCgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    erpDto.setSgstAmount(
        invoice.getSgst() != null ? invoice.getSgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    erpDto.setUgstAmount(
        invoice.getUgst() != null ? invoice.getUgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    erpDto.setTotalAmount(invoice.getTotalAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
    // The location id stays null when the CMS client returns no response; unlike a missing
    // contract, this does not throw.
    erpDto.setLocationId(this.getLocationCode(invoice.getClientCode()));
    String lineOfBusinessCode = findLineOfBusinessCode(invoice.getServiceType(), contractDTO);
    erpDto.setLineOfBusinessCode(lineOfBusinessCode);

    // Each ledger entry whose target state is one of the three listed sets one date, and a later
    // entry with the same state overwrites an earlier one. A null state code makes the String
    // switch throw NullPointerException.
    for (EntityActionLedgerDTO ledger : actionLedgers) {
      switch (ledger.getToStateCode()) {

        case "CREATED":
          erpDto.setInvoiceCreationDate(new DateTime(ledger.getCreatedTimestamp()));
          break;

        case "APPROVED":
          erpDto.setInvoiceApprovalDate(new DateTime(ledger.getCreatedTimestamp()));
          break;

        case "DISPATCHED":
          erpDto.setInvoiceDispatchDate(new DateTime(ledger.getCreatedTimestamp()));
          break;

        // Other states, such as rejections, are ignored, and a date with no matching entry stays
        // unset.
        default:

      }
    }
    log.info("Converted invoice with number {}: {}", invoice.getInvoiceNumber(), erpDto.toString());
    return erpDto;
  }

  @Override
  public void pushNoteToErp(Note note) {
    if (note == null) {
      log.info("Note entity is null");
      return;
    }
    log.info("Sending note to ERP");
    // As with invoices, conversion runs fully before the send, and a send failure surfaces as an
    // InvoicingException from pushDtoToKafka.
    NoteErpDto noteErpDto = convertNote(note);
    XMLDto xmlDto = noteErpDto.toXML(DEFAULT_BATCH_SIZE, erpRevenueInterfaceUrl);
    pushDtoToKafka(xmlDto);
    log.info("Note sent to ERP");
  }

  private NoteErpDto convertNote(Note note) {
    List<EntityActionLedgerDTO> ledgers = entityApprovalService
        .getEntityLedger(note.getNoteNumber(), EntityType.NOTE.name());
    return convertNote(note, ledgers);
  }

  private NoteErpDto convertNote(Note note,
      List<EntityActionLedgerDTO> entityActionLedgerDTOs) {
    log.info("Converting note with number {}", note.getNoteNumber());

    NoteErpDto noteErpDto = new NoteErpDto();
    ClientContractDTO contractDTO = this.getClientLatestActiveContract(note.getClientCode(),
        note.getServiceType());
    if (contractDTO == null) {
      throw new FinanceException("No Active Contract Exists");
    }

    noteErpDto.setBusinessUnitIdentifier(erpBusinessUnitIdentifier);
    noteErpDto.setNoteNumber(note.getNoteNumber());
    // The transaction number is the parent invoice's number, so the note must have a non-null
    // invoice.
    noteErpDto.setTransactionNumber(note.getInvoice().getInvoiceNumber());
    // The note type is sent as the string its enum's getStr returns.
    noteErpDto.setNoteType(note.getType().getStr());
    noteErpDto.setClientCode(note.getClientCode());
    noteErpDto.setCreditPeriod(contractDTO.getCreditPeriod());
    noteErpDto.setPreTaxAmount(note.getBaseAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
    // IGST, CGST, SGST or UGST may be null; default to zero in that case
    noteErpDto.setIgstAmount(
        note.getIgst() != null ? note.getIgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    noteErpDto.setCgstAmount(
        note.getCgst() != null ? note.getCgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    noteErpDto.setSgstAmount(
        note.getSgst() != null ? note.getSgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    noteErpDto.setUgstAmount(
        note.getUgst() != null ? note.getUgst().setScale(2, BigDecimal.ROUND_HALF_UP)
            : BigDecimal.ZERO);
    noteErpDto.setTotalAmount(note.getTotalAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
    noteErpDto.setLocationId(this.getLocationCode(note.getClientCode()));

    String lineOfBusinessCode = findLineOfBusinessCode(note.getServiceType(), contractDTO);
    noteErpDto.setLineOfBusinessCode(lineOfBusinessCode);

    // Notes carry only creation and approval dates; a DISPATCHED entry falls to the default case
    // and is ignored.
    for (EntityActionLedgerDTO ledger : entityActionLedgerDTOs) {
      switch (ledger.getToStateCode()) {

        case "CREATED":
          noteErpDto.setNoteCreationDate(new DateTime(ledger.getCreatedTimestamp()));
          break;

        case "APPROVED":
          noteErpDto.setNoteApprovalDate(new DateTime(ledger.getCreatedTimestamp()));
          break;

        default:

      }
    }
    log.info("Converted note with number {}: {}", note.getNoteNumber(), noteErpDto.toString());
    return noteErpDto;
  }

  /**
   * PRIME picks one of two codes, depending on whether the client's industry type equals exactly
   * "ECOMMERCE". GREEN has its own code, and any other service type falls to the last code. A null
   * type also falls through, because PRIME.equals(null) is false. The contract's client DTO is
   * read only on the PRIME path.
   */
  private String findLineOfBusinessCode(ServiceType serviceType, ClientContractDTO contractDTO) {
    if (ServiceType.PRIME.equals(serviceType)) {
      if ("ECOMMERCE".equals(contractDTO.getClientDTO().getIndustryType())) {
        return "16";
      } else {
        return "17";
      }
    } else if (ServiceType.GREEN.equals(serviceType)) {
      return "35";
    } else {
      return "29";
    }
  }

  private void pushDtoToKafka(XMLDto xmlDto) {
    // The producer client comes from a static instance accessor rather than injection, so every
    // send from this service shares one client.
    ErpProducerClient client = ErpProducerClient._getInstance();
    try {
      log.info("Sending payload: {}", xmlDto.toString());
      client.send(
          EventTopic.ERP_INFO_UPDATE,
          xmlDto,
          erpKafkaEventKey,
          EventProducer.INVOICE,
          EventPayload.INVOICE_INFO_PAYLOAD,
          erpKafkaEventKey);
    } catch (Exception e) {
      log.error("Unable to send payload: {}, error: {}", xmlDto.toString(), ExceptionUtils.getFullStackTrace(e));
      throw new InvoicingException("Unable to send payload to ERP", e);
    }
  }

  private ClientContractDTO getClientLatestActiveContract(String clientCode,
      ServiceType serviceType) {

    // Returns the payload of the CMS response, which itself may be null; both cases make the
    // converters throw FinanceException.
    Response<ClientContractDTO> response = cmsClient
        .getLatestActiveContractForClient(clientCode, serviceType);
    if (response != null) {
      return response.getResponse();
    }
    return null;
  }

  private String getLocationCode(String clientCode) {
    Response<String> response = cmsClient.getClientErpLocationCode(clientCode);
    if (response != null) {
      return response.getResponse();
    }
    return null;
  }



}
