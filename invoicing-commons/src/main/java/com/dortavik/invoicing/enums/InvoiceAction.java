/*
 * Invoice actions, each bound to one role name for the prime side and one for the zoom side.
 */
package com.dortavik.invoicing.enums;

public enum InvoiceAction {
  /**
   * Role strings come from InvoiceRole.name(), so they equal the constant identifiers, e.g.
   * "ROLE_INVOICE_APPROVE" is the prime role for approval.
   */
  APPROVE_INVOICE(InvoiceRole.ROLE_INVOICE_APPROVE.name(),
      InvoiceRole.ROLE_ZOOM_INVOICE_APPROVE.name()),
  VIEW_INVOICE_ACTIONS(InvoiceRole.ROLE_INVOICE_VIEW_ACTION.name(),
      InvoiceRole.ROLE_ZOOM_INVOICE_VIEW_ACTION.name()),
  EDIT_INVOICE_ACTIONS(InvoiceRole.ROLE_INVOICE_EDIT_ACTION.name(),
      InvoiceRole.ROLE_ZOOM_INVOICE_EDIT_ACTION.name()),
  CREATE_NOTE(InvoiceRole.ROLE_INVOICE_CREATE_NOTE.name(),
      InvoiceRole.ROLE_ZOOM_INVOICE_CREATE_NOTE.name()),
  /**
   * IRN generation uses the same role on both sides.
   */
  GENERATE_IRN(InvoiceRole.ROLE_IRN_GENERATION_UPLOAD.name(),
      InvoiceRole.ROLE_IRN_GENERATION_UPLOAD.name()),
  APPROVE_NOTE(InvoiceRole.ROLE_INVOICE_APPROVE_NOTE.name(),
      InvoiceRole.ROLE_ZOOM_INVOICE_APPROVE_NOTE.name());

  private String primeRole;
  private String zoomRole;

  InvoiceAction(String primeRole, String zoomRole) {
    this.primeRole = primeRole;
    this.zoomRole = zoomRole;
  }

  public String getPrimeRole() {
    return primeRole;
  }

  public String getZoomRole() {
    return zoomRole;
  }
}
