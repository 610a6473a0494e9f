/*
 * Turns exceptions that escape request handling into JSON Response bodies. An InvoicingException
 * becomes a 400 carrying its own error code and message, and anything else becomes a logged 500
 * with a fixed message.
 */
package com.dortavik.invoicing.exception;

import com.dortavik.finance.response.Response;
import com.dortavik.invoicing.exceptions.InvoicingException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

@ControllerAdvice
public class InvoicingExceptionHandler extends ResponseEntityExceptionHandler {

    @ExceptionHandler(InvoicingException.class)
    protected ResponseEntity<Response> handleInvoicingException(RuntimeException ex, WebRequest request) {
        // The cast cannot fail, because Spring routes only InvoicingException and its subclasses
        // to this handler.
        InvoicingException e = (InvoicingException) ex;
        return new ResponseEntity<>(
                buildResponse(e.getAppErrorCode(), e.getAppErrorMessage()), HttpStatus.BAD_REQUEST);
    }

    /**
     * Spring picks the closest matching handler, so this catches whatever neither the method above
     * nor the inherited Spring MVC handlers match.
     */
    @ExceptionHandler(Exception.class)
    protected ResponseEntity<Response> handleUnknownException(Exception ex, WebRequest request) {
        // logger is the field inherited from ResponseEntityExceptionHandler.
        logger.error(ExceptionUtils.getStackTrace(ex));
        return new ResponseEntity<>(buildResponse(500, "Something went wrong!"), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    private Response buildResponse(Integer errorCode, String errorMessage) {
        return Response.builder().appErrorCode(errorCode).errorMessage(errorMessage).build();
    }

}
