/*
 * Picks, on each call, the invoicing delegator for the current user's business context: PRIME and
 * GREEN share the prime delegator and ZOOM_CORPORATE gets the Zoom corporate one.
 */
package com.dortavik.invoicing.service;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.exceptions.InvoicingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InvoicingHandlerFactory {

    @Autowired
    private PrimeInvoicingLogicDelegator primeInvoicingHandler;

    @Autowired
    private ZoomCorporateInvoicingLogicDelegator zoomCorporateInvoicingHandler;

    public InvoicingLogicDelegator getHandler() {
        BusinessContext businessContext = UserContext.current().getBusinessContext();
        // The context is read fresh on every call; any other value throws InvoicingException, and
        // a null context makes the switch throw NullPointerException first.
        switch (businessContext) {
            case PRIME:
                return primeInvoicingHandler;
            case GREEN:
                return primeInvoicingHandler;
            case ZOOM_CORPORATE:
                return zoomCorporateInvoicingHandler;
            default:
                throw new InvoicingException("No Handlers found for service : " + businessContext);
        }
    }

}
