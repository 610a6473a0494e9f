/*
 * Ranks invoice states with an integer order from CREATED (1) to INVALIDATED (12). PENDING_IRN and
 * REJECTED both have rank 7, so comparing ranks alone cannot tell them apart.
 */
package com.dortavik.invoicing.constants;

public enum InvoiceStatus {
  CREATED(1),
  PDF_CREATED(2),
  PDF_UPLOADED(3),
  ANNEXURE_PENDING(4),
  ANNEXURE_UPLOADED(5),
  READY_FOR_APPROVAL(6),
  PENDING_IRN(7),
  PENDING_IRN_PDF(8),
  REJECTED(7),
  APPROVED(9),
  EMAILED(10),
  DISPATCHED(11),
  INVALIDATED(12);

  private int order;

  InvoiceStatus(int order) {
    this.order = order;
  }

  public int getOrder(){
    return this.order;
  }

  /**
   * Returns PENDING_IRN, which has rank 7.
   */
  public static InvoiceStatus getPreApprovedStatus() {
    return InvoiceStatus.PENDING_IRN;
  }
}
