/*
 * Declares invoice emails. Internal emails carry a details string, and client emails go per
 * invoice or note with the ClientDTO. Dispatch emails cover a list of invoices. The longer
 * overloads take extra addresses and an includeClient flag, and every client-facing send can throw
 * IOException.
 */
package com.dortavik.invoicing.service;

import com.dortavik.cms.dtos.ClientDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.entity.mysql.Note;

import java.io.IOException;
import java.util.List;

public interface InvoiceNotificationService {

    void sendInternalEmail(String details);

    void sendInvoiceCreationInternalEmail(String clientCode, String details);

    void sendClientEmail(Invoice invoice, ClientDTO clientDTO) throws IOException;

    void sendClientEmail(
            Invoice invoice, ClientDTO clientDTO, List<String> additionalEmailList,
            boolean includeClient) throws IOException;

    void sendClientEmail(Note note, ClientDTO clientDTO) throws IOException;

    void sendClientEmail(
            Note note, ClientDTO clientDTO, List<String> additionalEmailList,
            boolean includeClient) throws IOException;

    void sendDispatchClientEmail(
            List<Invoice> invoices, ClientDTO clientDTO, List<String> additionalEmailList,
            boolean includeClient) throws IOException;
}
