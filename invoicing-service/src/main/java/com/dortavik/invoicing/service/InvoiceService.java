/*
 * Declares the invoice operations callers use. Invoices can be started from a DTO, from every
 * matching unbilled consignment or trip, by hand, or by splitting. The interface also covers
 * saving and finding Invoice entities by number or filters, turning them into InvoiceDTOs,
 * changing status, dispatching one at a time or from an uploaded file, emailing, and producing
 * PDFs, annexures, exports and trip documents as FileDTOs. Trip filters arrive as separate
 * arguments and consignment filters as a ConsignmentFilterRequestDTO. The create methods give the
 * caller no invoice back.
 */
package com.dortavik.invoicing.service;

import com.dortavik.cms.constants.FreightType;
import com.dortavik.cms.constants.ServiceType;
import com.dortavik.cms.constants.TripType;
import com.dortavik.finance.entity.mongo.ImportLog;
import com.dortavik.finance.response.PaginatedResponse;
import com.dortavik.invoicing.constants.InvoiceStatus;
import com.dortavik.invoicing.dtos.CNBookChangeLogDTO;
import com.dortavik.invoicing.dtos.CreateInvoiceDTO;
import com.dortavik.invoicing.dtos.DispatchDetailsDTO;
import com.dortavik.invoicing.dtos.EmailRequestDTO;
import com.dortavik.invoicing.dtos.FileDTO;
import com.dortavik.invoicing.dtos.InvoiceCNBookDTO;
import com.dortavik.invoicing.dtos.InvoiceComponentDTO;
import com.dortavik.invoicing.dtos.InvoiceDTO;
import com.dortavik.invoicing.dtos.InvoiceDetailsDTO;
import com.dortavik.invoicing.dtos.InvoiceDownloadRequestDTO;
import com.dortavik.invoicing.dtos.InvoiceFilterDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusChangeDTO;
import com.dortavik.invoicing.dtos.InvoiceStatusCheckDTO;
import com.dortavik.invoicing.dtos.ManualInvoiceDTO;
import com.dortavik.invoicing.dtos.SplitInvoiceDTO;
import com.dortavik.invoicing.entity.mysql.Invoice;
import com.dortavik.invoicing.enums.DateRangeBasis;
import com.dortavik.meta.dtos.GstDetailsDTO;
import com.dortavik.zoom.billing.dto.ConsignmentFilterRequestDTO;
import com.dortavik.zoom.billing.dto.UnbilledConsignmentDTO;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.data.util.Pair;
import org.springframework.web.multipart.MultipartFile;

public interface InvoiceService {

    /**
     * Returns a count keyed by client code for the given components.
     */
    Map<String, Integer> getInvoiceCount(List<String> componentIds);

    /**
     * Starts invoice creation without waiting for it; customState is carried on to each invoicing
     * task, and autoInvoicing is currently not read.
     */
    void createAsync(
            CreateInvoiceDTO createInvoiceDTO,
            String customState,
            boolean autoInvoicing);

    /**
     * Bills every unbilled consignment that matches the filter, with customState on each task.
     */
    void createInvoiceForAllConsignments(
            ConsignmentFilterRequestDTO consignmentFilterRequestDTO,
            String customState);

    /**
     * Bills every trip that matches these filters; the date bounds fromDate and toDate are read
     * according to dateRangeBasis.
     */
    void createInvoiceForAllTrips(
            List<String> clientCodes,
            List<ServiceType> serviceTypes,
            List<String> originCities,
            List<String> destinationCities,
            List<String> tripIds,
            List<Long> tripBookIds,
            TripType tripType,
            List<FreightType> freightTypes,
            List<String> vehicleTypes,
            Long fromDate,
            Long toDate,
            DateRangeBasis dateRangeBasis,
            String customState);

    /**
     * The only create method in this interface that returns its result; createAsync, both
     * createInvoiceForAll methods and createSplitInvoice are void.
     */
    InvoiceDTO createManual(ManualInvoiceDTO manualInvoiceDTO);

    Invoice save(Invoice invoice);

    /**
     * Takes a List but hands back an Iterable, so a caller that needs indexed access or a size
     * must copy the result first.
     */
    Iterable<Invoice> saveAll(List<Invoice> invoices);

    Invoice getInvoiceByNumber(String invoiceNumber);

    List<Invoice> getInvoiceByNumberIn(Collection<String> invoiceNumbers);

    /**
     * Page number and size are boxed Integers here and in getByFilters, unlike the int pair in
     * InvoiceSettingService, so null can be passed.
     */
    PaginatedResponse<InvoiceDTO> getPaginatedInvoiceByFilters(
            InvoiceFilterDTO invoiceFilterDTO,
            Integer pageNumber,
            Integer pageSize);

    /**
     * Unpaged-style lookup with explicit page and size; fromDate and toDate bound the range.
     */
    List<InvoiceDTO> getByFilters(List<String> clientCodes,
                                  List<InvoiceStatus> statuses,
                                  ServiceType serviceType,
                                  List<String> invoiceNumbers,
                                  Long fromDate,
                                  Long toDate,
                                  Integer pageNumber,
                                  Integer pageSize);

    /**
     * percolateAction decides whether the status action ledger entries are filled in on each DTO.
     */
    List<InvoiceDTO> convert(List<Invoice> invoices, boolean percolateAction);

    InvoiceDTO convert(Invoice invoice);

    InvoiceComponentDTO getComponentsForInvoice(String invoiceNumber);

    void createSplitInvoice(SplitInvoiceDTO splitInvoiceDTO);

    /**
     * Returns raw Pair values, so element types are unchecked and callers must cast what they read
     * from each pair.
     */
    List<Pair> changeStatus(InvoiceStatusChangeDTO invoiceStatusChangeDTO);

    boolean dispatch(String invoiceNumber, DispatchDetailsDTO dispatchDetailsDTO);

    ImportLog bulkDispatch(MultipartFile file);

    Map<String, String> sendEmail(EmailRequestDTO emailRequestDTO);

    /**
     * Takes the same InvoiceStatusChangeDTO as changeStatus, so one request object can be checked
     * here and then passed there.
     */
    InvoiceStatusCheckDTO changeStatusCheck(InvoiceStatusChangeDTO invoiceStatusChangeDTO);

    FileDTO downloadInvoicePdf(InvoiceDownloadRequestDTO invoiceDownloadDTO);

    FileDTO downloadInvoiceAnnexures(InvoiceDownloadRequestDTO invoiceDownloadDTO);

    FileDTO downloadInvoiceAnnexurePdf(InvoiceDownloadRequestDTO invoiceDownloadDTO);

    /**
     * The only method in this interface that declares IOException, which every caller must catch
     * or declare.
     */
    FileDTO exportInvoiceDetails(InvoiceFilterDTO invoiceFilterDTO) throws IOException;

    FileDTO downloadTripDocuments(InvoiceDownloadRequestDTO invoiceDownloadRequestDTO);

    List<InvoiceDetailsDTO> getInvoiceDetailsForTrip(String docNumber);

    List<InvoiceDetailsDTO> getInvoiceDetailsForConsignment(String docNumber);

    /**
     * Returns a boxed Boolean, and unboxing a null result throws NullPointerException; comparing
     * with Boolean.TRUE avoids that, and the same holds for forceSendEmail.
     */
    Boolean forceGeneratePdfAndUpload(String invoiceNumber);

    Boolean forceSendEmail(String invoiceNumber, EmailRequestDTO emailRequestDTO);

    /**
     * Returns nothing, unlike the String-returning generate methods of InvoiceUploadService, so
     * the caller gets no reference to what was produced.
     */
    void generateAnnexurePdfForInvoice(Invoice invoice, String csv);

    GstDetailsDTO getGstDetails(String clientCode, String dortavikState, String clientAddressHash);

    List<InvoiceCNBookDTO> getCNBookDetails(String invoiceNumber);

    List<CNBookChangeLogDTO> getPendingChangeLogsForCNBook(String cnBookId);

    /**
     * Uses the same ConsignmentFilterRequestDTO as createInvoiceForAllConsignments, so a filter
     * previewed here page by page can be passed there unchanged.
     */
    PaginatedResponse<UnbilledConsignmentDTO> getUnbilledConsignments(
            ConsignmentFilterRequestDTO consignmentFilterRequestDTO,
            Integer pageNumber,
            Integer pageSize);

    /**
     * Returns Strings rather than a FileDTO, unlike the other download methods here.
     */
    List<String> downloadAllDocuments(List<String> invoiceNumbers);

}
