/*
 * Authorizes an invoice action for the current user by checking the user's access roles in
 * UserContext. The required role depends on the business context: PRIME and GREEN need the
 * action's prime role, and the three ZOOM contexts need its zoom role. A null action and any other
 * context pass without a check.
 */
package com.dortavik.invoicing.service.impl;

import com.dortavik.finance.context.UserContext;
import com.dortavik.finance.enums.BusinessContext;
import com.dortavik.invoicing.enums.InvoiceAction;
import com.dortavik.invoicing.exceptions.InvoicingException;
import com.dortavik.invoicing.service.RoleValidationService;

import java.util.Set;

import org.springframework.stereotype.Service;

@Service
public class RoleValidationServiceImpl implements RoleValidationService {

  /**
   * Every denial throws InvoicingException with this same message, whichever role was missing.
   */
  private static final String UNAUTHORIZED_ERROR_MESSAGE = "This action is not authorized to "
      + "the user";


  @Override
  public void validateRole(InvoiceAction action) {
    // A null action means no check, so callers can pass null to skip authorization.
    if (action == null) {
      return;
    }
    Set<String> authorities = UserContext.current().getAccessRoleSet();
    BusinessContext businessContext = UserContext.current().getBusinessContext();
    // Switching on a null business context throws NullPointerException; generateInvoice sets this
    // context before invoicing runs.
    switch (businessContext) {
      case PRIME:
      case GREEN:
        if (!authorities.contains(action.getPrimeRole())) {
          throw new InvoicingException(UNAUTHORIZED_ERROR_MESSAGE);
        }
        break;
      case ZOOM_CORPORATE:
      case ZOOM_FRANCHISE:
      case ZOOM_RETAIL:
        if (!authorities.contains(action.getZoomRole())) {
          throw new InvoicingException(UNAUTHORIZED_ERROR_MESSAGE);
        }
        break;
      default:

    }
  }
}
