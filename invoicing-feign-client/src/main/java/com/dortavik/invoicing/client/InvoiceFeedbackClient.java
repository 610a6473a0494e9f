package com.dortavik.invoicing.client;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.dtos.InvoiceFeedbackDTO;
import com.dortavik.invoicing.dtos.InvoiceFeedbackRequestDTO;

import java.util.List;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Interface to perform all Invoice Feedback related communication.
 */
@Component
@FeignClient(name = "invoicing", url = "${invoicing.feign.url}")
public interface InvoiceFeedbackClient {

  /**
   * Get Invoice Feedback for the given document numbers.
   *
   * @param documentNumber Document numbers to look up.
   * @return List of {@link InvoiceFeedbackDTO}
   */
  @GetMapping(value = "/invoice/feedback/")
  Response<List<InvoiceFeedbackDTO>> getInvoiceFeedback(
      @RequestParam("documentNumber") List<String> documentNumber);

  /**
   * Submit an InvoiceFeedback.
   *
   * @param invoiceFeedbackRequestDTO {@link InvoiceFeedbackRequestDTO}
   * @return Resulting {@link InvoiceFeedbackDTO}.
   */
  @PostMapping(value = "/invoice/feedback/")
  Response<InvoiceFeedbackDTO> postInvoiceFeedback(
      @Valid @RequestBody InvoiceFeedbackRequestDTO invoiceFeedbackRequestDTO);

  /**
   * Get Feedback Options.
   *
   * @return List of feedbackOptions.
   */
  @GetMapping(value = "/invoice/feedback/options")
  Response<List<String>> getFeedbackOptions();
}
